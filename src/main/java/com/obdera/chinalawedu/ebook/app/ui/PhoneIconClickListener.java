/*
 * Register page click handler that clears the phone field; the empty text also fires any
 * TextWatcher on it.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点击图标清空手机号
 */
class PhoneIconClickListener implements View.OnClickListener {

	private final RegisterActivity activity;

	PhoneIconClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.phoneEdit.setText("");
	}
}
