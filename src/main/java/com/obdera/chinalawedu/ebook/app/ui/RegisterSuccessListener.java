/*
 * Register reply handler with three outcomes: a code other than 1 hides loading and toasts the
 * server's msg; success while already logged in only shows a tip and closes the page; otherwise it
 * logs the new account in.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.widget.ToastUtils;

/**
 * 注册结果：失败时显示服务器的提示；已登录时只注册并关闭页面，否则用新账号登录
 */
class RegisterSuccessListener implements Response.Listener<ContentValues> {

	private final RegisterActivity activity;

	RegisterSuccessListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ContentValues response) {
		if (response.getAsInteger("code") != 1) {
			activity.hideLoading();
			ToastUtils.show(activity, response.getAsString("msg"));
		} else if (PageExtra.isAutoLogin()) {
			TipHelper.showTip(activity, R.drawable.tips_smile, R.string.register_success);
			activity.closePage();
		} else {
			// A non-empty sid from the reply is used to log in directly; without one the page
			// falls back to submitLogin.
			String sid = response.getAsString("sid");
			if (HttpUtils.isNotEmpty(sid)) {
				activity.loginWithSid(sid);
			} else {
				activity.submitLogin();
			}
		}
	}
}
