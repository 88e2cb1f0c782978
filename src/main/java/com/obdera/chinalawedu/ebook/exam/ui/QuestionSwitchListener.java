/*
 * On each page change, stores the index and the question in ExamPagerActivity's currentIndex,
 * currentQuestion and exam. It then refreshes the counter, for example "3" and "/10" at position 2
 * of ten questions, plus the type label and the collect text and icon from question.collected.
 * position must be a valid index into questions.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.view.ViewFlow;

/**
 * 翻到一道题：当前题、题号、题型和收藏状态
 */
class QuestionSwitchListener implements ViewFlow.ViewSwitchListener {
	private final ExamPagerActivity activity;

	QuestionSwitchListener(ExamPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(View view, int position) {
		Question question = activity.questions.get(position);
		activity.currentIndex = position;
		activity.exam = activity.currentQuestion = question;
		activity.indexView.setText(String.valueOf(position + 1));
		activity.pageSumView.setText("/" + activity.questions.size());
		activity.questionTypeView.setText(question.quesTypeName);
		activity.collectText.setText(question.collected ? R.string.exam_has_collected : R.string.exam_collection);
		activity.collectImage.setImageResource(question.collected ? R.drawable.icon_collection
				: R.drawable.icon_collection_normal);
	}
}
