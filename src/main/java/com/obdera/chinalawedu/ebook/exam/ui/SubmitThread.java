/*
 * Runs off the UI thread. It fills a Faq from the activity's current question, book and chapter
 * fields, reusing activity.faq when hasFaq is set so the earlier question is rewritten instead of
 * added. It submits the Faq through examController and posts the outcome to activity.handler. A
 * null return from submit means success; a non-null string is the failure text that MessageHandler
 * shows.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.os.Handler;

import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.lib.util.DateUtils;

import java.util.Date;

/**
 * 提交对当前题的提问；已对这道题提过问时改写原来的提问
 */
class SubmitThread extends Thread {
	private final ExamFaqActivity activity;

	SubmitThread(ExamFaqActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Faq faq = activity.hasFaq ? activity.faq : new Faq();
		faq.setFaqType("1");
		faq.setIsFirstAsk("1");
		faq.setQuestionId(activity.exam.questionId);
		faq.setQuoteContent(activity.exam.content);
		faq.setContent(activity.questionText);
		faq.setEbookId(activity.bookId);
		faq.setChapterId(activity.chapterId);
		faq.setSectionId(activity.sectionId);
		faq.setChapterName(activity.chapterName);
		faq.setSectionName(activity.sectionName);
		// Keeps the stored faqDate when one exists, otherwise stamps the current date.
		faq.setTime(activity.faqDate != null ? activity.faqDate : DateUtils.formatDate(new Date()));
		String failure = activity.examController.submit(faq);
		Handler handler = activity.handler;
		handler.sendMessage(handler.obtainMessage(failure == null ? MessageHandler.SENT : MessageHandler.FAILED,
				failure));
	}
}
