/*
 * Click listener that hands the back action to the web activity's finishPage method, whatever view
 * was clicked.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.view.View;

/**
 * 返回上一页
 */
class WebBackClickListener implements View.OnClickListener {

	private final WebActivity activity;

	WebBackClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishPage();
	}
}
