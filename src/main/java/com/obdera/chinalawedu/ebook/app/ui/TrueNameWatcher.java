package com.obdera.chinalawedu.ebook.app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 真实姓名输入框有内容且有焦点时显示清除图标
 */
class TrueNameWatcher implements TextWatcher {

	private final RegisterActivity activity;

	TrueNameWatcher(RegisterActivity activity) {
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
		boolean show = s.length() > 0 && activity.trueNameEdit.hasFocus();
		activity.trueNameIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
