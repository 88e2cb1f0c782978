/*
 * Register page click handler that clears the real-name field; the empty text also fires any
 * TextWatcher on it.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;

/**
 * 点击图标清空真实姓名
 */
class TrueNameIconClickListener implements View.OnClickListener {

	private final RegisterActivity activity;

	TrueNameIconClickListener(RegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.trueNameEdit.setText("");
	}
}
