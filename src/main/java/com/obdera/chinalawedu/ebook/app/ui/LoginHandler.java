/*
 * Handler bound to the main looper, so its messages run on the UI thread.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 登录页界面线程的Handler（退出页面时清空）
 */
class LoginHandler extends Handler {

	LoginHandler(LoginActivity activity) {
		super(Looper.getMainLooper());
	}
}
