/*
 * Base TextWatcher that, after each text change, shows a clear icon only while its field is
 * non-empty and focused; subclasses just choose the field and icon.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框有内容且有焦点时显示它的清除图标
 */
class ClearIconWatcher implements TextWatcher {

	private final EditText edit;
	private final View icon;

	ClearIconWatcher(EditText edit, View icon) {
		this.edit = edit;
		this.icon = icon;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean show = s.length() > 0 && edit.hasFocus();
		// INVISIBLE keeps the icon's layout space, and a focus change with no text change does not
		// update the icon.
		icon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
