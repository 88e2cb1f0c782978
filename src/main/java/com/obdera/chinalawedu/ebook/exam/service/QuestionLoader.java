/*
 * Gets the questions for a practice page and reports them through OnQuestionLoadListener. A
 * non-empty current list is delivered as is. Otherwise the first non-empty id, most specific
 * first, picks the server query. The reply returns to onQuestionsLoaded, which sets each
 * question's collected flag from the local store and marks it synced. Every delivery wraps a copy
 * of the list under "questions".
 */
package com.obdera.chinalawedu.ebook.exam.service;

import android.content.Context;
import android.text.TextUtils;

import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamModel;
import com.obdera.chinalawedu.ebook.exam.model.data.ExamResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 做题页的试题：按试题、试卷、节、章或书从服务器取，标出用户已收藏的
 */
public class QuestionLoader implements ExamModel.QuestionCallback {

	public interface OnQuestionLoadListener {
		/** 取到了试题（"questions"） */
		void onQuestionsLoaded(LoadResult result);

		/** 没有试题 */
		void onNoQuestions();
	}

	private final CollectRepository collects;
	private final ApiManager api;
	private OnQuestionLoadListener listener;
	private String userId;

	public QuestionLoader(Context context, ApiManager api) {
		this.collects = new CollectRepository(context);
		this.api = api;
	}

	public void setOnQuestionLoadListener(OnQuestionLoadListener listener) {
		this.listener = listener;
	}

	/**
	 * 试题id、试卷id、节id、章id、书id中第一个不为空的决定取哪些题
	 *
	 * @param current 已取到的题，不为空时直接用它
	 */
	public void loadQuestions(int sourceType, String userId, String ebookId, String chapterId, String sectionId,
			String paperId, String questionId, List<Question> current) {
		// onQuestionsLoaded runs after the reply and needs this id for the collection lookup.
		this.userId = userId;
		if (current != null && !current.isEmpty()) {
			deliver(current);
			return;
		}
		String[] ids = { questionId, paperId, sectionId, chapterId, ebookId };
		for (int i = 0; i < ids.length; i++) {
			if (!TextUtils.isEmpty(ids[i])) {
				// queryType：5 试题，4 试卷，3 节，2 章，1 书
				api.loadQuestions(userId, ids[i], 5 - i, sourceType, this);
				return;
			}
		}
		// All five ids are empty, so nothing is requested.
		listener.onNoQuestions();
	}

	@Override
	public void onQuestionsLoaded(ExamResult<List<Question>> result) {
		List<Question> questions = result.getData("exam_quess");
		if (questions == null || questions.isEmpty()) {
			listener.onNoQuestions();
			return;
		}
		for (Question q : questions) {
			q.collected = collects.isCollected(q.questionId, userId);
			// The synced flag is what QuestionCollectService checks before reporting a duplicate.
			q.synced = true;
		}
		deliver(questions);
	}

	private void deliver(List<Question> questions) {
		LoadResult result = new LoadResult();
		// A copy, so later changes to the delivered list do not alter the model's list or the
		// caller's list.
		result.put("questions", new ArrayList<Question>(questions));
		listener.onQuestionsLoaded(result);
	}
}
