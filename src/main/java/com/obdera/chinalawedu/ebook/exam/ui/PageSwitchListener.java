/*
 * Keeps ExamDoQuesAct's currentIndex in step with the ViewFlow page and shows the 1-based number
 * and the type name; position 0 shows "1". position must be a valid index into activity.questions.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;

/**
 * 翻到一道题：题号和题型
 */
class PageSwitchListener implements ViewFlow.ViewSwitchListener {
	private final ExamDoQuesAct activity;

	PageSwitchListener(ExamDoQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(View view, int position) {
		activity.currentIndex = position;
		activity.indexTv.setText(String.valueOf(position + 1));
		activity.questTypeTv.setText(activity.questions.get(position).quesTypeName);
	}
}
