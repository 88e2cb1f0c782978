/*
 * Runs on the handler's looper thread and, when a history-changed message arrives, refreshes the
 * activity's list fragment. Other message codes are ignored, as is a message that arrives while
 * the fragment is null.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.os.Handler;
import android.os.Message;

import com.obdera.frame.jpush.observer.JPushHistoryObserver;

/**
 * 消息记录改变时刷新消息列表
 */
class MsgHandler extends Handler {

	private final MsgActivity activity;

	MsgHandler(MsgActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == JPushHistoryObserver.MSG_HISTORY_CHANGED && activity.listFragment != null) {
			activity.listFragment.refresh();
		}
	}
}
