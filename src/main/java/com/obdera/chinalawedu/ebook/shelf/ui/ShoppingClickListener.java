/*
 * A click listener that hands each click to the shelf fragment's openBookShop.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 书架右上的按钮：去书城
 */
class ShoppingClickListener implements View.OnClickListener {

	private final BookshelfActivity fragment;

	ShoppingClickListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.openBookShop();
	}
}
