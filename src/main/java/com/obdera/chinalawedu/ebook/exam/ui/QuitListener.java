/*
 * Click handler for the quit prompt that only finishes ExamDoQuesAct, without saving or
 * submitting.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

/**
 * 退出确认框的“不做了”
 */
class QuitListener implements View.OnClickListener {
	private final ExamDoQuesAct activity;

	QuitListener(ExamDoQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
