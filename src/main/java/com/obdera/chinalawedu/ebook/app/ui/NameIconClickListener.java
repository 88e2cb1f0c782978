/*
 * Register page click handler that clears the username field; setting empty text also fires any
 * TextWatcher on it.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点击图标清空用户名
 */
class NameIconClickListener implements View.OnClickListener {

	private final RegisterActivity activity;

	NameIconClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.usernameEdit.setText("");
	}
}
