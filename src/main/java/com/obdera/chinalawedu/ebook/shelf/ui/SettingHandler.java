/*
 * A handler that refreshes the settings screen's message count for any message, whatever its what
 * value.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 推送记录变化时刷新未读消息数
 */
class SettingHandler extends Handler {

	private final NewSettingAct activity;

	SettingHandler(NewSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.refreshMsgCount();
	}
}
