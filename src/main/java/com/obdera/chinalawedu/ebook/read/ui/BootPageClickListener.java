/*
 * Removes the first-run guide overlay from the reading screen.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

/**
 * 点击引导页：关闭引导页
 */
class BootPageClickListener implements View.OnClickListener {

	private final ReadActivity act;

	BootPageClickListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.rootView.removeView(act.bootPageView);
		// Nulled so the activity can tell that the guide is gone.
		act.bootPageView = null;
	}
}
