/*
 * An update-check failure hook that shows the failure message as given, as a toast on the settings
 * activity.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.widget.ToastUtils;

/**
 * 检查更新失败
 */
class UpdateFailListener implements UpdateChecker.OnFailListener {

	private final NewSettingAct activity;

	UpdateFailListener(NewSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onFail(String message) {
		ToastUtils.show(activity, message);
	}
}
