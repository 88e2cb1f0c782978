/*
 * Register page click handler that clears the password field; the empty text also fires any
 * TextWatcher on it.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点击图标清空密码
 */
class PasswordIconClickListener implements View.OnClickListener {

	private final RegisterActivity activity;

	PasswordIconClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.passwordEdit.setText("");
	}
}
