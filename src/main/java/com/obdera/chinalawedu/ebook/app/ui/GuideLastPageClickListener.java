/*
 * Click handler on the guide's last page that opens the major-selection page and finishes the
 * guide.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * 点引导的最后一页：去选专业
 */
class GuideLastPageClickListener implements View.OnClickListener {

	private final GuideActivity activity;

	GuideLastPageClickListener(GuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, LeadMajorActivity.class));
		// Finishing removes the guide from the back stack.
		activity.finish();
	}
}
