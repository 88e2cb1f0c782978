/*
 * Click handler for the quit prompt that only finishes ExamPagerActivity; nothing is saved or
 * submitted here.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

/**
 * 退出确认框的“不做了”
 */
class QuitExamClickListener implements View.OnClickListener {
	private final ExamPagerActivity activity;

	QuitExamClickListener(ExamPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
