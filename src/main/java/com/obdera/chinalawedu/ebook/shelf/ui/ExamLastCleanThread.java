/*
 * A background thread that moves only the first lastExamCount records to the recycle bin and then
 * posts message 16 to the shelf handler.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

/**
 * 清理最近一次的做题记录（记录最近的在前，取最近一天做的题数）：移到回收站
 */
class ExamLastCleanThread extends Thread {

	private final BookshelfActivity fragment;

	ExamLastCleanThread(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.examList = fragment.getExamRecords();
		ExamRecordDao dao = new ExamRecordDao(fragment.context);
		// The count is clamped to the list size. For example, lastExamCount 5 with 3 records moves
		// indices 0 to 2, and lastExamCount 2 with 3 records moves the first 2.
		int count = Math.min(fragment.lastExamCount, fragment.examList.size());
		for (Question question : fragment.examList.subList(0, count)) {
			dao.moveToRecycle(fragment.handler, 0, AppSettings.getInstance().getUserId(), question);
		}
		fragment.handler.sendEmptyMessage(16);
	}
}
