/*
 * Backs a paged question view with one page per question. Each page is an ExamListView that
 * renders the question with its 1-based number, the total count and the title mode. Its item
 * clicks go through an AnswerClickListener built from the activity context, the page's current
 * listener and that page's question.
 */
package com.obdera.chinalawedu.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.view.ExamListView;

import java.util.List;

/**
 * 做题翻页：每页一道题（题干、选项、答案解析）
 */
public class QuestionPagerAdapter extends BaseAdapter {
	private final Context context;
	private final List<Question> questions;
	private final int mode;

	/**
	 * @param context 做题页面；单选、判断题选定后调用它的goToNextQuestion
	 * @param mode 标题样式，见ExamListView.showQuestionWithType
	 */
	public QuestionPagerAdapter(Context context, List<Question> questions, int mode) {
		this.context = context;
		this.questions = questions;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// An old view is reused only when it is an ExamListView; anything else gets a fresh page.
		ExamListView page = convertView instanceof ExamListView ? (ExamListView) convertView
				: new ExamListView(context);
		Question question = questions.get(position);
		page.showQuestionWithType(question, position + 1, getCount(), mode);
		page.setOnItemClickListener(new AnswerClickListener(context, page.getOnItemClickListener(), question));
		return page;
	}
}
