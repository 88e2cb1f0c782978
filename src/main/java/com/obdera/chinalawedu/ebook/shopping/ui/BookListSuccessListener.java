/*
 * Saves the user's bought books to the shelf on a new thread, keeping database work off the UI
 * thread. It then sends message 0 to the activity's handler, which runs back on the main thread.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.List;

/**
 * 用户已购的书：在后台存入书架，存完由handler（消息0）通知
 */
class BookListSuccessListener implements Response.Listener<List<ShelfBook>> {

	private final BookVerifyActivity activity;

	BookListSuccessListener(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(final List<ShelfBook> response) {
		// uid is read before the thread starts, so the save uses the user current at response
		// time.
		final String uid = PageExtra.getUserId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				new ShelfBookChecker(activity).saveBooks(uid, response);
				activity.handler.sendEmptyMessage(0);
			}
		}).start();
	}
}
