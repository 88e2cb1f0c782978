/*
 * Sets the shared ExamAdapter flag before saving and redrawing, so the redraw after saveAnswers
 * already sees the paper as submitted.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;

/**
 * 交卷确认框的“是”：交卷，保存作答，各题标出对错
 */
class ConfirmCommitClickListener implements View.OnClickListener {
	private final ExamPagerActivity activity;

	ConfirmCommitClickListener(ExamPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ExamAdapter.submitted = true;
		activity.saveAnswers();
		activity.adapter.notifyDataSetChanged();
	}
}
