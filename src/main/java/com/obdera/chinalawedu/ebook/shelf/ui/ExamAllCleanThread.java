/*
 * A background thread that moves every collected exam question to the recycle bin and then posts
 * message 16 to the shelf handler.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.ArrayList;

/**
 * 清理全部做题记录：移到回收站
 */
class ExamAllCleanThread extends Thread {

	private final BookshelfActivity fragment;

	ExamAllCleanThread(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The collected questions are copied into a new list and stored in the shared examList
		// field before the loop runs.
		fragment.examList = new ArrayList<Question>(fragment.collectExamQuestions());
		ExamRecordDao dao = new ExamRecordDao(fragment.context);
		for (Question question : fragment.examList) {
			// The user id is read again from AppSettings for each question.
			dao.moveToRecycle(fragment.handler, 0, AppSettings.getInstance().getUserId(), question);
		}
		// BookshelfHandler sends every message other than 15 and the history change straight to
		// hideLoading.
		fragment.handler.sendEmptyMessage(16);
	}
}
