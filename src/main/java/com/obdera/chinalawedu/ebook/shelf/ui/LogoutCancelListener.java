/*
 * A click listener that does nothing; its constructor drops the activity argument.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 取消退出登录（对话框自己关上）
 */
class LogoutCancelListener implements View.OnClickListener {

	LogoutCancelListener(NewSettingAct activity) {
	}

	@Override
	public void onClick(View v) {
	}
}
