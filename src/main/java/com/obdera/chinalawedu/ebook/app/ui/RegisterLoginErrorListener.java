/*
 * Error callback for the login that follows registration: it hides loading and shows the
 * network-fault warning as a register error does, and SidLoginErrorListener inherits this
 * unchanged.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;

/**
 * 注册后登录请求失败
 */
class RegisterLoginErrorListener implements Response.ErrorListener {

	private final RegisterActivity activity;

	RegisterLoginErrorListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.hideLoading();
		TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
	}
}
