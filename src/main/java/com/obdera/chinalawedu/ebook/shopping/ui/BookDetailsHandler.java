/*
 * Runs on the main looper so openBook touches views on the UI thread. Messages other than 0, or
 * messages arriving before book is set, are dropped.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 消息0：详情已到（book不为空）时打开本地图书或请求目录，生成目录并结束加载；详情未到时不处理
 */
class BookDetailsHandler extends Handler {

	private final BookDetailsActivity activity;

	BookDetailsHandler(BookDetailsActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0 && activity.book != null) {
			activity.openBook();
		}
	}
}
