/*
 * Click handler for the login page's password clear icon; setting empty text also fires any
 * TextWatcher on that field.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点登录页的图标清空密码
 */
class LoginPasswordIconListener implements View.OnClickListener {

	private final LoginActivity activity;

	LoginPasswordIconListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.passwordEdit.setText("");
	}
}
