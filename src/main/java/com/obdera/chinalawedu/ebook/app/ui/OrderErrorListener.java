/*
 * Error callback for the bought-books request made after login: ends the login page's loading
 * state and still calls navigateAfterLogin.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 已购图书取不到时，用户仍已登录：照样去登录前要去的页面
 */
class OrderErrorListener implements Response.ErrorListener {

	private final LoginActivity activity;

	OrderErrorListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.hideLoadingState();
		activity.navigateAfterLogin();
	}
}
