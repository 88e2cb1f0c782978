/*
 * Handler bound to the main looper, so posted tasks run on the UI thread.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * 答疑列表的主线程Handler（延迟任务）
 */
class FaqHandler extends Handler {

	FaqHandler(FaqListAct act) {
		super(Looper.getMainLooper());
	}
}
