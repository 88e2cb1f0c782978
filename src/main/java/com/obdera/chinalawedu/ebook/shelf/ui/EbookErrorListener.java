/*
 * When the request for download info fails, the shelf shows whatever the local shelf already
 * holds, and the user gets no tip.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 取不到下载地址：显示本地书架
 */
class EbookErrorListener implements Response.ErrorListener {

	private final BookshelfActivity fragment;

	EbookErrorListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		fragment.loadLocalData();
	}
}
