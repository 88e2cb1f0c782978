/*
 * Error callback for the splash re-login; it leaves PageExtra as it was and goes on to
 * loadStartData, as LoginListener does when a login is rejected.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 启动时重新登录失败：不登录，照常加载启动数据
 */
class SplashLoginErrorListener implements Response.ErrorListener {

	private final SplashActivity activity;

	SplashLoginErrorListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.loadStartData();
	}
}
