/*
 * Finishes the search activity, which returns to the activity below it without passing a result.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 返回阅读页
 */
class SearchBackListener implements View.OnClickListener {

	private final SeachActivity a;

	SearchBackListener(SeachActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.finish();
	}
}
