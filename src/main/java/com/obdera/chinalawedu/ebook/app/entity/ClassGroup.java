/*
 * Pairs two categories for one row of the major list. second may be null, which MajorAdapter shows
 * as an empty slot.
 */
package com.obdera.chinalawedu.ebook.app.entity;

/**
 * 专业列表的一行：两个分类，第二个可以为空
 */
public class ClassGroup {

	private ClassInfo first;
	private ClassInfo second;

	public ClassGroup(ClassInfo first, ClassInfo second) {
		this.first = first;
		this.second = second;
	}

	public ClassInfo getFirst() {
		return first;
	}

	public ClassInfo getSecond() {
		return second;
	}
}
