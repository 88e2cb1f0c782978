/*
 * Worker thread that calls act.uploadReadStatus() once, off the main thread.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

/**
 * 退出时提交阅读状态
 */
class ExitSyncThread extends Thread {
	private final FaqListAct act;

	ExitSyncThread(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.uploadReadStatus();
	}
}
