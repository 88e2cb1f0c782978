/*
 * Binds to the main looper so posted work runs on the UI thread; it overrides no message handling.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 购物车页的主线程Handler（页面关闭时清空其消息）
 */
class HasSelectedHandler extends Handler {

	HasSelectedHandler(HasSelectedActivity activity) {
		super(Looper.getMainLooper());
	}
}
