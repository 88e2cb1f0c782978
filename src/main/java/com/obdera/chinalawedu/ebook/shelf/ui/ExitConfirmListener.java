/*
 * A click listener that keeps the activity and calls its exitApp on each click.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 退出提示的“确定”（提示框自己关上）：退出应用
 */
class ExitConfirmListener implements View.OnClickListener {

	private final BaseUiActivity activity;

	ExitConfirmListener(BaseUiActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.exitApp();
	}
}
