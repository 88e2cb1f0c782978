/*
 * Decides what a collect tap does on a question page, and passes pending collection changes to
 * DataManager. collect reports a duplicate only for an uncollected, synced question that the local
 * store already lists. Otherwise it asks the listener to toggle. Both paths call the listener, so
 * it must be set before collect is called.
 */
package com.obdera.chinalawedu.ebook.exam.service;

import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.List;

/**
 * 做题页的收藏：切换收藏状态，离开时把改动存下并上传
 */
public class QuestionCollectService {

	public interface OnCollectListener {
		/** 切换当前题的收藏状态 */
		void toggleCollect();

		/** 这道题已在用户的习题中 */
		void onDuplicateQuestion();
	}

	private OnCollectListener listener;

	public void setOnCollectListener(OnCollectListener listener) {
		this.listener = listener;
	}

	public void collect(DataManager dataManager, Question question, String userId, String ebookId, String chapterId,
			String sectionId, String chapterName, String sectionName) {
		// a question uncollected on this page (not synced) may be collected again
		if (!question.collected && question.synced && dataManager.isCollected(userId, question.questionId)) {
			listener.onDuplicateQuestion();
		} else {
			listener.toggleCollect();
		}
	}

	/** 待存的收藏和取消收藏 */
	public void syncCollects(DataManager dataManager, String userId, List<Question> collected,
			List<Question> uncollected) {
		dataManager.saveCollects(userId, collected, uncollected);
	}
}
