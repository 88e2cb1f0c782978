/*
 * Counts elapsed seconds on a Handler. start shows the current count and schedules run one second
 * later; run increments the count, redraws and reschedules itself; stop cancels. seconds is never
 * reset, so stop followed by start resumes the count.
 */
package com.obdera.chinalawedu.ebook.exam.util;

import android.os.Handler;
import android.widget.TextView;

import java.util.Locale;

/**
 * 做题计时，每秒在TextView上显示用时
 */
public class ExamTimer implements Runnable {
	private final TextView timeView;
	/**
	 * Bound to the looper of the constructing thread, so the timer must be created on a thread
	 * that has one.
	 */
	private final Handler handler = new Handler();
	private long seconds;

	public ExamTimer(TextView timeView) {
		this.timeView = timeView;
	}

	public void start() {
		// Removes any pending tick first, so repeated start calls do not leave two chains ticking
		// twice per second.
		handler.removeCallbacks(this);
		timeView.setText(formatTime(seconds));
		handler.postDelayed(this, 1000);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	/** 已用的秒数 */
	public long getSeconds() {
		return seconds;
	}

	@Override
	public void run() {
		seconds++;
		timeView.setText(formatTime(seconds));
		handler.postDelayed(this, 1000);
	}

	/** 秒数显示为时:分:秒，如125为00:02:05 */
	public static String formatTime(long seconds) {
		// Hours are not wrapped: 3725 gives 01:02:05, and 90000 gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
