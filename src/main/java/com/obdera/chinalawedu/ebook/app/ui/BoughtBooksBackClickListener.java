/*
 * Click handler on the bought-books page that asks the page's main activity to navigate to
 * destination 1.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 已购图书页的返回：回到书架
 */
class BoughtBooksBackClickListener implements View.OnClickListener {

	private final AlreadyBuyBooksActivity fragment;

	BoughtBooksBackClickListener(AlreadyBuyBooksActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.mainActivity.onNavigate(1);
	}
}
