/*
 * Restores the shown question. It tells examRepository to restore it for userId, removes each
 * entry with the same questionId from examManager.recycledQuestions, then finishes with RESULT_OK,
 * handing the caller back its own intent.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.app.Activity;
import android.content.DialogInterface;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.Iterator;

/**
 * 确认还原：题从回收站回到练习中，关闭题目详情
 */
class RecoverConfirmListener implements DialogInterface.OnClickListener {
	private final ExamShowQuesAct activity;

	RecoverConfirmListener(ExamShowQuesAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.examRepository.restoreQuestion(activity.userId, activity.ques.questionId);
		// Iterator.remove deletes entries during the loop without a
		// ConcurrentModificationException, and the loop continues, so duplicates are removed too.
		for (Iterator<Question> it = activity.examManager.recycledQuestions.iterator(); it.hasNext();) {
			if (it.next().questionId.equals(activity.ques.questionId)) {
				it.remove();
			}
		}
		activity.setResult(Activity.RESULT_OK, activity.getIntent());
		activity.finish();
	}
}
