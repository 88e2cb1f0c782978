/*
 * Click wrapper for an exam question's options: it forwards every tap to the wrapped answer
 * listener, then advances ExamFaqActivity to the next question for non-multiple-choice questions.
 */
package com.obdera.chinalawedu.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.ui.ExamFaqActivity;

/**
 * 点选项作答；单选、判断题选定后翻到下一题
 */
class AnswerClickListener implements AdapterView.OnItemClickListener {
	private final Context host;
	private final AdapterView.OnItemClickListener answer;
	private final Question question;

	AnswerClickListener(Context host, AdapterView.OnItemClickListener answer, Question question) {
		this.host = host;
		this.answer = answer;
		this.question = question;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// submitted is read before the delegate runs, so the decision reflects the state at the
		// moment of the tap.
		boolean open = !ExamAdapter.submitted;
		answer.onItemClick(parent, view, position, id);
		// Header rows shift positions: with one header, position 3 is option 2, and a tap on the
		// header gives -1 and does not advance.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		if (open && index >= 0 && index < question.options.size() && question.typeId != Question.TYPE_MULTIPLE
				&& host instanceof ExamFaqActivity) {
			((ExamFaqActivity) host).goToNextQuestion();
		}
	}
}
