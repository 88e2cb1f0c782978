/*
 * Orders questions by chapterNo compared as text, then by ascending typeOrder, then by sortIndex.
 * A null chapterNo counts as the empty string, so those questions sort first.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.Comparator;

/**
 * 试题排序：按章，章内按题型，再按原来的次序
 */
public class ExamQuestionComparator implements Comparator<Question> {

	@Override
	public int compare(Question a, Question b) {
		// This is a string comparison, so chapter "10" sorts before chapter "9".
		int byChapter = (a.chapterNo == null ? "" : a.chapterNo).compareTo(b.chapterNo == null ? "" : b.chapterNo);
		if (byChapter != 0) {
			return byChapter;
		}
		if (a.typeOrder != b.typeOrder) {
			return a.typeOrder < b.typeOrder ? -1 : 1;
		}
		return Double.compare(a.sortIndex, b.sortIndex);
	}
}
