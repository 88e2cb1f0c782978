/*
 * Reply to the login after registration. A code other than 1 hides loading and toasts the server's
 * msg. Code 1 puts the user in PageExtra, turns on auto login, saves the user info, shows a
 * success tip and closes the page.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.lib.widget.ToastUtils;

/**
 * 注册后登录的结果：成功时记下当前用户、保存到本地并关闭页面
 */
class RegisterLoginSuccessListener implements Response.Listener<ContentValues> {

	private final RegisterActivity activity;

	RegisterLoginSuccessListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ContentValues response) {
		if (response.getAsInteger("code") != 1) {
			activity.hideLoading();
			ToastUtils.show(activity, response.getAsString("msg"));
			return;
		}
		// Unlike the login page's handler, this one stores no phone number and does not change
		// push settings.
		PageExtra.setUserId(response.getAsString("userId"));
		PageExtra.setUserName(response.getAsString("userName"));
		PageExtra.setAutoLogin(true);
		activity.saveUserInfo();
		TipHelper.showTip(activity, R.drawable.tips_smile, R.string.login_success);
		activity.closePage();
	}
}
