/*
 * Click handler on the major-selection page that opens the login page with an activityTag extra
 * set to LeadMajorActivity.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * 选专业页的“登录”：登录后有已购的书就进主页
 */
class LoginClickListener implements View.OnClickListener {

	private final LeadMajorActivity activity;

	LoginClickListener(LeadMajorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, LoginActivity.class).putExtra("activityTag", "LeadMajorActivity"));
	}
}
