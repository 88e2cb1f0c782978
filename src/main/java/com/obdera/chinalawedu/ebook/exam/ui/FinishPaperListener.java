/*
 * When the finish dialog's submit button is pressed, this closes ExamDoQuesAct's finishDialog
 * first and then calls submitPaper.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import com.obdera.chinalawedu.ebook.exam.view.ExamFinishDialog;

/**
 * 做完最后一题的提示框点了“交卷”：转到交卷确认
 */
class FinishPaperListener implements ExamFinishDialog.OnFinishListener {
	private final ExamDoQuesAct activity;

	FinishPaperListener(ExamDoQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onFinish() {
		activity.finishDialog.dismiss();
		activity.submitPaper();
	}
}
