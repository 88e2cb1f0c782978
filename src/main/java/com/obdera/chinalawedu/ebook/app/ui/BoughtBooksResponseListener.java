/*
 * Volley success callback for the bought-books request: saves the returned books for the current
 * user, then has the page list books again.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.List;

/**
 * 已购图书的回复：存入书架库再重新列出
 */
class BoughtBooksResponseListener implements Response.Listener<List<ShelfBook>> {

	private final AlreadyBuyBooksActivity fragment;

	BoughtBooksResponseListener(AlreadyBuyBooksActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(List<ShelfBook> response) {
		// Saving comes first so the following fetchBooks sees the new books; the user id is read
		// from PageExtra when the reply arrives.
		new ShelfBookChecker(fragment.context).saveBooks(PageExtra.getUserId(), response);
		fragment.fetchBooks();
	}
}
