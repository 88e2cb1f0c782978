/*
 * Adds nothing to MarkItemListener besides a constructor that passes the activity on.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 本章高亮或波浪线的行点击
 */
class SignChapterListener extends MarkItemListener {

	SignChapterListener(SignListActivity a) {
		super(a);
	}
}
