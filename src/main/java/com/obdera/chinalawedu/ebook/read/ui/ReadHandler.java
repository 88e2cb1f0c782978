/*
 * Dispatches the reader's timer and chapter-load messages on the main thread.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 阅读页消息：428 每分钟更新时间；255 章节载入成功；256/257 载入失败
 */
class ReadHandler extends Handler {

	private final ReadActivity act;

	ReadHandler(ReadActivity act) {
		// Bound to the main looper, so these view changes run on the UI thread whatever thread
		// builds the handler.
		super(Looper.getMainLooper());
		this.act = act;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 428) {
			act.updateTime();
			// Each clock message posts the next one 60000 ms later. Removing message 428 stops the
			// clock.
			sendEmptyMessageDelayed(428, 60 * 1000);
		} else if (msg.what == 255) {
			act.hideLoadingView();
			act.loadFailButton.setVisibility(View.INVISIBLE);
			act.readView.setVisibility(View.VISIBLE);
			// Clears the selected mark keys and bookmark pids left from the previous chapter
			// before the bookmark state is computed again.
			act.readView.selectedMarkKeys = "";
			act.readView.bookmarkPids = null;
			act.topMenuView.setBookmarked(act.readView.collectSelectedMarks());
			act.readView.invalidate();
		} else if (msg.what == 256 || msg.what == 257) {
			act.showLoadFailure(false);
		}
	}
}
