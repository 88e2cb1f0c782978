/*
 * Adds nothing to MarkItemListener besides a constructor that passes the activity on.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 全部高亮或波浪线的行点击
 */
class SignAllListener extends MarkItemListener {

	SignAllListener(SignListActivity a) {
		super(a);
	}
}
