/*
 * Background thread that stores the major groups in the page's majorList before it posts an empty
 * message to the page's handler, so the handler runs after the list is set.
 */
package com.obdera.chinalawedu.ebook.app.ui;

/**
 * 在后台读出本地的专业列表，再交给界面线程显示
 */
class MajorLoadThread extends Thread {

	private final LeadMajorActivity activity;

	MajorLoadThread(LeadMajorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.majorList = activity.majorPresenter.getGroups();
		activity.handler.sendEmptyMessage(0);
	}
}
