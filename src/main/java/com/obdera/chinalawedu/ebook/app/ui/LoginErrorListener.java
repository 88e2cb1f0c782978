/*
 * Volley error callback for the login request; whatever the error, it ends the page's loading
 * state and shows a tip with the warning icon and the please_online_fault string.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 登录请求失败
 */
class LoginErrorListener implements Response.ErrorListener {

	private final LoginActivity activity;

	LoginErrorListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.hideLoadingState();
		TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
