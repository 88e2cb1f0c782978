/*
 * Stops the loading spinner and hides the loading area of the reader.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 隐藏载入中
 */
class HideLoadingTask implements Runnable {

	private final ReadActivity act;

	HideLoadingTask(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		// Clearing the animation first stops it from running on a hidden view.
		act.loadingImage.clearAnimation();
		act.readProgressLayout.setVisibility(View.GONE);
	}
}
