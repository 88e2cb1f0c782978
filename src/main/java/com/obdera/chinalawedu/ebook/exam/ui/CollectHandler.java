/*
 * Runs on the main looper and receives the list that CollectLoadThread read in the background,
 * copying it into the activity's collectedQuestions. An empty list hides the pager and shows a
 * tip. Otherwise a new QuestionPagerAdapter is built over that same list and set on viewFlow.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinalawedu.ebook.exam.entity.Question;

import java.util.List;

/**
 * LOADED：收藏的题已读出（obj），显示第一题；没有收藏时给出提示
 */
class CollectHandler extends Handler {
	static final int LOADED = 1;

	private final ExamCollectActivity activity;

	CollectHandler(ExamCollectActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) {
		if (msg.what != LOADED) {
			return;
		}
		activity.dismissProgressDialog();
		// Clearing first makes a repeated load replace the shared list rather than append to it.
		activity.collectedQuestions.clear();
		activity.collectedQuestions.addAll((List<Question>) msg.obj);
		if (activity.collectedQuestions.isEmpty()) {
			activity.viewFlow.setVisibility(View.INVISIBLE);
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.exampager_exam8);
			return;
		}
		activity.adapter = new QuestionPagerAdapter(activity, activity.collectedQuestions, 2);
		activity.viewFlow.setAdapter(activity.adapter);
	}
}
