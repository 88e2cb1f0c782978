/*
 * Stores the page index in ExamCollectActivity.currentIndex each time the collection pager
 * switches pages.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;

/**
 * 收藏页翻到一道题
 */
class ViewSwitchListener implements ViewFlow.ViewSwitchListener {
	private final ExamCollectActivity activity;

	ViewSwitchListener(ExamCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(View view, int position) {
		activity.currentIndex = position;
	}
}
