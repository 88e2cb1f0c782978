/*
 * A click listener that passes the confirmed logout to the settings activity's clearAllData.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 确定退出登录：清除用户的数据，回到选专业
 */
class LogoutConfirmListener implements View.OnClickListener {

	private final NewSettingAct activity;

	LogoutConfirmListener(NewSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.clearAllData();
	}
}
