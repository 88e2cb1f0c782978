// Stand-in for the maker's push library: tells a screen's handler that the push history changed.
package com.obdera.frame.jpush.observer;

import android.database.ContentObserver;
import android.os.Handler;

public class JPushHistoryObserver extends ContentObserver {

	/** The what of the message sent to the handler on every change of the history. */
	public static final int MSG_HISTORY_CHANGED = 0x4a50;

	private final Handler handler;

	public JPushHistoryObserver(Handler handler) {
		super(handler);
		this.handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		handler.sendEmptyMessage(MSG_HISTORY_CHANGED);
	}
}
