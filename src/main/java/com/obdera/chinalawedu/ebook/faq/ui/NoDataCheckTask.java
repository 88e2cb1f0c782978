/*
 * Delayed task that shows the no-data view and hides loading if the activity's faqList is still
 * null or empty.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.view.View;

/**
 * 延迟检查：仍没有数据时显示无数据页面
 */
class NoDataCheckTask implements Runnable {
	private final FaqListAct act;

	NoDataCheckTask(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void run() {
		if (act.faqList == null || act.faqList.isEmpty()) {
			act.noDataLayout.setVisibility(View.VISIBLE);
			act.hideLoading();
		}
	}
}
