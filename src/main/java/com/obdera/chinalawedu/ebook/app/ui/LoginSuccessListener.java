/*
 * Login reply handler. A code other than 1 ends loading and toasts the server's msg. Code 1
 * records the user, turns on push and auto login, saves the account, shows a tip and requests the
 * user's bought books.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.jpush.util.JPushCounter;
import com.obdera.lib.widget.ToastUtils;

/**
 * 登录的回复：成功时记下当前用户、保存到本地，再取用户已购的书；被拒时显示服务器的提示
 */
class LoginSuccessListener implements Response.Listener<ContentValues> {

	private final LoginActivity activity;

	LoginSuccessListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(ContentValues response) {
		if (response.getAsInteger("code") != 1) {
			activity.hideLoadingState();
			ToastUtils.show(activity, response.getAsString("msg"));
			return;
		}
		PageExtra.setUserId(response.getAsString("userId"));
		PageExtra.setUserName(response.getAsString("userName"));
		// The phone stored here is the username typed on the login page, not a field from the
		// reply.
		PageExtra.setUserPhone(activity.username);
		PageExtra.setAutoLogin(true);
		JPushCounter.setPushEnabled(activity, true);
		activity.saveAccount();
		TipHelper.showTip(activity, R.drawable.tips_smile, R.string.login_success);
		// Unlike the failure branch, this path does not hide the loading state.
		activity.loadUserOrderBooks();
	}
}
