/*
 * Starts a search through SeachActivity.triggerSearch, the same entry point the keyboard action
 * uses.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 搜索按钮
 */
class SearchButtonListener implements View.OnClickListener {

	private final SeachActivity a;

	SearchButtonListener(SeachActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.triggerSearch();
	}
}
