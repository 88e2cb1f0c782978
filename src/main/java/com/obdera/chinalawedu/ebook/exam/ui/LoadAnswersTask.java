/*
 * Fills AnswerCardActivity's list. doInBackground only picks the activity's question list, or an
 * empty list when that list is null. onPostExecute runs on the UI thread: it wraps the list in a
 * QuestionAdapter, stores the adapter on the activity and installs this task as the row click
 * listener. A tap hands its row position to finishWithPosition.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinalawedu.ebook.exam.adapter.QuestionAdapter;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * 答题卡：列出各题的作答状态，点一题回到该题
 */
class LoadAnswersTask extends AsyncTask<Void, Void, List<Question>> implements AdapterView.OnItemClickListener {
	private final AnswerCardActivity activity;

	LoadAnswersTask(AnswerCardActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<Question> doInBackground(Void... params) {
		// Returns the activity's own list object, not a copy, so the adapter shows the same
		// Question instances.
		return activity.questions == null ? new ArrayList<Question>() : activity.questions;
	}

	@Override
	protected void onPostExecute(List<Question> questions) {
		activity.adapter = new QuestionAdapter(activity, questions);
		activity.answerCardList.setAdapter(activity.adapter);
		// The click listener is attached only after the adapter, once loading has finished.
		activity.answerCardList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.finishWithPosition(position);
	}
}
