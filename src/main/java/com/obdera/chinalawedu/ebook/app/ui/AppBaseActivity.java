/*
 * Gives each BaseActivity hook an empty default, so a screen overrides only the hooks it needs. On
 * destroy it removes the activity from the application's activity manager, which requires the
 * Application to be a BaseApplication.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Bundle;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

public class AppBaseActivity extends BaseActivity {
	@Override
	protected void setContentLayout() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void bindViewListeners() {

	}

	@Override
	protected void fillViews() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		((BaseApplication) this.getApplication()).getActivityManager().removeActivity(this);
	}
}
