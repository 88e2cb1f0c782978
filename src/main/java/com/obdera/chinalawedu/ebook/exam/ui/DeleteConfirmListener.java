/*
 * Shows the loading cover, then asks the activity's repository to delete the current question for
 * this user. recycleHandler is passed in to receive the result.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.content.DialogInterface;

/**
 * 确认删除：删除这道题的做题记录，完成后由RecycleResultHandler关闭页面
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final ExamShowQuesAct activity;

	DeleteConfirmListener(ExamShowQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.loadingView.show();
		activity.examRepository.deleteQuestion(activity.recycleHandler, activity.userId, activity.ques);
	}
}
