/*
 * Main-looper handler for ExamDoQuesAct. On message 0 it builds the timer, shows the question
 * count, sets a new pager adapter over the activity's questions, records the start time and starts
 * the timer. Other codes are ignored.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obdera.chinalawedu.ebook.exam.adapter.QuestionPagerAdapter;
import com.obdera.chinalawedu.ebook.exam.util.ExamTimer;

/**
 * 0：题目备好，显示第一题并开始计时
 */
class ExamHandler extends Handler {
	private final ExamDoQuesAct activity;

	ExamHandler(ExamDoQuesAct activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 0) {
			return;
		}
		activity.timer = new ExamTimer(activity.timeTv);
		// Example: 20 questions show "/20".
		activity.pageSumTv.setText("/" + activity.questions.size());
		activity.pagerAdapter = new QuestionPagerAdapter(activity, activity.questions, 2);
		activity.viewFlow.setAdapter(activity.pagerAdapter);
		activity.startTime = System.currentTimeMillis();
		activity.timer.start();
	}
}
