/*
 * Shows the loading overlay and starts its rotate animation; as a Runnable it can be posted to the
 * UI thread.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 显示载入中
 */
class ShowLoadingTask implements Runnable {

	private final ReadActivity act;

	ShowLoadingTask(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		act.readProgressLayout.setVisibility(View.VISIBLE);
		act.loadingImage.startAnimation(act.loadingRotateAnim);
	}
}
