/*
 * Themed Dialog that inflates dialog_loading and puts the message in its loading_text view; the
 * resource-id constructor resolves the string and delegates to the other constructor.
 */
package com.obdera.chinalawedu.ebook.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;

/**
 * 等待提示框：转圈和一行提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String msg, int theme) {
		super(context, theme);
		// The content view must be set before findViewById, or the text view would not be found.
		setContentView(R.layout.dialog_loading);
		((TextView) findViewById(R.id.loading_text)).setText(msg);
	}

	public LoadingDialog(Context context, int msgRes, int theme) {
		this(context, context.getString(msgRes), theme);
	}
}
