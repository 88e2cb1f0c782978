/*
 * Bound to the main looper, so the view calls run on the UI thread; every message other than 1506
 * simply redraws.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 阅读视图的消息：1506 平移翻页的下一步；1517/1518 相邻页绘制完后重画，以便再拖动
 */
class ReadViewHandler extends Handler {

	private final ReadView view;

	ReadViewHandler(ReadView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1506) {
			view.settleSwipe();
		} else {
			view.invalidate();
		}
	}
}
