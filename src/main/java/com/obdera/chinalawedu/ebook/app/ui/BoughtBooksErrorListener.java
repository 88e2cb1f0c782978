/*
 * Volley error callback for the bought-books request; it drops the error and has the page list
 * books again through fetchBooks.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 已购图书请求失败：列出本地的
 */
class BoughtBooksErrorListener implements Response.ErrorListener {

	private final AlreadyBuyBooksActivity fragment;

	BoughtBooksErrorListener(AlreadyBuyBooksActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.fetchBooks();
	}
}
