/*
 * isActive is cleared by the back button, so after leaving, the save result is dropped and no
 * download links are requested.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息0：已购的书已存入书架（后台线程发出），页面还在时回调shelfCallback
 */
class BookVerifyHandler extends Handler {

	private final BookVerifyActivity activity;

	BookVerifyHandler(BookVerifyActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && activity.isActive) {
			activity.shelfCallback.onTaskFinished();
		}
	}
}
