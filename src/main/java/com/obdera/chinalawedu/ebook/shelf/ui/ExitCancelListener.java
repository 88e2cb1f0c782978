/*
 * A click listener that does nothing; its constructor ignores the activity passed in.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 退出提示的“取消”：提示框自己关上，留在应用里
 */
class ExitCancelListener implements View.OnClickListener {

	ExitCancelListener(BaseUiActivity activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
