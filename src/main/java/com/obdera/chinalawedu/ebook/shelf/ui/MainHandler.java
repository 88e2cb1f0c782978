/*
 * A plain Handler with no overrides; its constructor drops its activity argument.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.os.Handler;

/**
 * 主页的Handler：只用来延迟执行页面刷新
 */
class MainHandler extends Handler {

	MainHandler(MainActivity activity) {
	}
}
