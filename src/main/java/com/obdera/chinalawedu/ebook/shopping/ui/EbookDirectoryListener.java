/*
 * Ignores the delivered path and calls openBook again. Volley delivers responses on the main
 * thread, so this can touch views.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;

/**
 * 目录文件已存到图书目录：再打开一次图书，这次从本地文件生成目录
 */
class EbookDirectoryListener implements Response.Listener<String> {

	private final BookDetailsActivity activity;

	EbookDirectoryListener(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(String path) {
		activity.openBook();
	}
}
