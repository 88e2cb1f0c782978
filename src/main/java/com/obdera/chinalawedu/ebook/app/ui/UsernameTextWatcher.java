package com.obdera.chinalawedu.ebook.app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 登录页用户名输入框有内容且有焦点时显示清除图标
 */
class UsernameTextWatcher implements TextWatcher {

	private final LoginActivity activity;

	UsernameTextWatcher(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean show = s.length() > 0 && activity.usernameEdit.hasFocus();
		activity.usernameIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
