/*
 * Destroy hook of the catalog screen that clears every pending callback and message on its
 * handler.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.obdera.frame.activity.BaseActivity;

/**
 * 目录页关闭：丢弃还未处理的刷新消息（图书数据由阅读页共用，不释放）
 */
class ActivityDestroyListener implements BaseActivity.OnDestroyListener {

	private final CatalogActivity2 a;

	ActivityDestroyListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onDestroy() {
		// A null token removes all of this handler's callbacks and messages, so none reach the
		// closed screen.
		a.handler.removeCallbacksAndMessages(null);
	}
}
