/*
 * Writes each time string delivered by TimeReceiver into ExamPagerActivity's timeView, exactly as
 * given.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import com.obdera.chinalawedu.ebook.exam.util.TimeReceiver;

/**
 * 标题栏的时钟，每分钟更新
 */
class ExamTimeListener implements TimeReceiver.TimeListener {
	private final ExamPagerActivity activity;

	ExamTimeListener(ExamPagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTimeTick(String time) {
		activity.timeView.setText(time);
	}
}
