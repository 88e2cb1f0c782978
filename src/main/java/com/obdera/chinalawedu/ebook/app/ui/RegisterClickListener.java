/*
 * Click handler on the major-selection page that opens the register page and does not finish the
 * major page.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.view.View;

/**
 * 选专业页的“注册”
 */
class RegisterClickListener implements View.OnClickListener {

	private final LeadMajorActivity activity;

	RegisterClickListener(LeadMajorActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(activity, RegisterActivity.class));
	}
}
