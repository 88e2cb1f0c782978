/*
 * Worker thread that first uploads pending read marks and then requests unread counts, in that
 * order.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

/**
 * 同步：提交阅读状态，取答复数
 */
class SyncStatusThread extends Thread {
	private final FaqListAct act;

	SyncStatusThread(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.uploadReadStatus();
		act.requestFaqCount();
	}
}
