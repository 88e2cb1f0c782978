/*
 * Click handler for the login page's username clear icon; setting empty text also fires any
 * TextWatcher on that field.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点登录页的图标清空用户名
 */
class LoginUsernameIconListener implements View.OnClickListener {

	private final LoginActivity activity;

	LoginUsernameIconListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.usernameEdit.setText("");
	}
}
