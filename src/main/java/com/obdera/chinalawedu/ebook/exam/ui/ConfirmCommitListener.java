/*
 * On confirming the hand-in, sets the shared ExamAdapter flag, stops the timer, gathers the wrong
 * questions, stores the answered ones locally and redraws the pager. The steps run in that order
 * so the redraw sees the submitted state.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.exam.adapter.ExamAdapter;
import com.obdera.chinalawedu.ebook.exam.service.DataManager;

/**
 * 交卷确认框的“是”：交卷，记下作答结果，各题标出对错
 */
class ConfirmCommitListener implements View.OnClickListener {
	private final ExamDoQuesAct activity;

	ConfirmCommitListener(ExamDoQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ExamAdapter.submitted = true;
		activity.timer.stop();
		activity.collectWrongQuestions();
		new DataManager(activity).saveRecords(activity.userId, activity.questions);
		activity.pagerAdapter.notifyDataSetChanged();
	}
}
