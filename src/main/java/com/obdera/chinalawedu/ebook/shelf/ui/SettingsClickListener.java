/*
 * A click listener that opens or closes the side menu by calling toggle on the fragment's
 * mainActivity.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 书架左上的按钮：打开或关上侧滑菜单
 */
class SettingsClickListener implements View.OnClickListener {

	private final BookshelfActivity fragment;

	SettingsClickListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.mainActivity.toggle();
	}
}
