/*
 * Lists questions for the answer sheet and the user's exercise lists. Each row shows a number, the
 * question text stripped of HTML and a state label. quesType and showType are view settings whose
 * setters redraw at once. The recycle-bin mode (showType 1) greys the titles, and the label shows
 * only when all questions are listed (quesType 0). The label comes from a per-question override,
 * or else from the answer and the shared ExamAdapter.submitted flag.
 */
package com.obdera.chinalawedu.ebook.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.List;

/**
 * 试题列表（答题卡、我的习题）
 */
public class QuestionAdapter extends BaseAdapter {
	private final Context context;
	private List<Question> questions;
	// 0：全部题;1：已做;2：未做;
	private int quesType;
	// 1：回收站
	private int showType;

	public QuestionAdapter(Context context, List<Question> questions) {
		this.context = context;
		this.questions = questions;
	}

	public void setData(List<Question> questions) {
		this.questions = questions;
		notifyDataSetChanged();
	}

	public void setQuesType(int quesType) {
		this.quesType = quesType;
		notifyDataSetChanged();
	}

	public void setShowType(int showType) {
		this.showType = showType;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_question, null);
		}
		Question question = questions.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.ques_item_title);
		TextView state = (TextView) convertView.findViewById(R.id.ques_item_state);
		// Html.fromHtml turns markup into plain text before trimming. A null content leaves only
		// the number, so position 0 reads "1. ".
		String content = question.content == null ? "" : Html.fromHtml(question.content).toString().trim();
		title.setText((position + 1) + ". " + content);
		title.setTextColor(showType == 1 ? Color.GRAY : Color.BLACK);
		// 只看已做或未做时不必再标状态
		state.setVisibility(quesType == 0 ? View.VISIBLE : View.GONE);
		state.setText(getStateText(question));
		return convertView;
	}

	/**
	 * doneState 1 or 2 decides the label outright. Otherwise an empty selection is 未做, any answer
	 * before submission is 已做, and after submission answer state 3 is 正确 while 4 is 错误.
	 */
	private String getStateText(Question question) {
		if (question.doneState == 1) {
			return "已做";
		} else if (question.doneState == 2) {
			return "未做";
		}
		int answerState = question.getAnswerState();
		if (answerState == 1) {
			return "未做";
		} else if (!ExamAdapter.submitted) {
			return "已做";
		}
		return answerState == 3 ? "正确" : "错误";
	}
}
