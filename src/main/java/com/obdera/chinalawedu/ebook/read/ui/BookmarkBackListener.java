/*
 * Back button of the bookmark list; it simply closes the screen.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 返回阅读页
 */
class BookmarkBackListener implements View.OnClickListener {

	private final BookmarkActivity a;

	BookmarkBackListener(BookmarkActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.finish();
	}
}
