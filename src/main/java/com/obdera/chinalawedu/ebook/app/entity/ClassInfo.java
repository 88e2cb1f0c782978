/*
 * Holds a category's id and display name, both set once in the constructor. CategoryLoader stores
 * it and ClassTypeRequest parses it.
 */
package com.obdera.chinalawedu.ebook.app.entity;

/**
 * 书城的分类（专业）
 */
public class ClassInfo {

	private String classId;
	private String className;

	public ClassInfo(String classId, String className) {
		this.classId = classId;
		this.className = className;
	}

	public String getClassId() {
		return classId;
	}

	public String getClassName() {
		return className;
	}
}
