/*
 * Links the shelf-save step to the next one: when the handler reports the save done, the activity
 * asks for download links.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.obdera.chinalawedu.ebook.shelf.task.callback.ShelfTaskCallback;

/**
 * 已购的书存入书架后，取它们的下载地址
 */
class BookVerifyShelfCallback implements ShelfTaskCallback {

	private final BookVerifyActivity activity;

	BookVerifyShelfCallback(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTaskFinished() {
		activity.downloadEbooks();
	}
}
