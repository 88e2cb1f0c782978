/*
 * Dialog button handler that marks one question as solved in the activity's examStore for
 * activity.userId. The question is fixed at construction. The which argument is ignored, so any
 * button this listener is attached to triggers it.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.DialogInterface;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

/**
 * 出错记录的“设为已解决”
 */
class MarkSolvedListener implements DialogInterface.OnClickListener {
	private final ExamDoQuesAct activity;
	private final Question question;

	MarkSolvedListener(ExamDoQuesAct activity, Question question) {
		this.activity = activity;
		this.question = question;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.examStore.markSolved(question.questionId, activity.userId);
	}
}
