/*
 * Reads the current user's collected questions off the main thread. Each one is marked collected,
 * since all of them come from the collection store. The list is then posted to the activity's
 * collectHandler with what set to LOADED.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.List;

/**
 * 在后台读出用户收藏的题，交给CollectHandler
 */
class CollectLoadThread extends Thread {
	private final ExamCollectActivity activity;

	CollectLoadThread(ExamCollectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List<Question> questions = new CollectRepository(activity).getCollects(PageExtra.getUserId());
		for (Question q : questions) {
			q.collected = true;
		}
		activity.collectHandler.sendMessage(activity.collectHandler.obtainMessage(CollectHandler.LOADED, questions));
	}
}
