/*
 * Runs on the main looper, so showCatalog always touches views on the UI thread; every message
 * other than 0 is ignored.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 目录解析完成（0）：显示目录
 */
class RefreshHandler extends Handler {

	private final CatalogActivity2 a;

	RefreshHandler(CatalogActivity2 a) {
		super(Looper.getMainLooper());
		this.a = a;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			a.showCatalog();
		}
	}
}
