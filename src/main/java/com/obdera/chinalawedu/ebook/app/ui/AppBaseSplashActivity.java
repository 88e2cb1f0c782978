/*
 * Follows the same pattern for splash screens: each BaseSplashActivity hook gets an empty default.
 * On destroy the activity is removed from the BaseApplication's activity manager, and the cast
 * fails if the Application is of another type.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Bundle;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseSplashActivity;

public class AppBaseSplashActivity extends BaseSplashActivity {

	@Override
	protected void onSplashFinish() {

	}

	@Override
	protected void initSplashView() {

	}

	@Override
	protected void findSplashViews() {

	}

	@Override
	protected void bindSplashListeners() {

	}

	@Override
	protected void fillSplashViews() {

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
