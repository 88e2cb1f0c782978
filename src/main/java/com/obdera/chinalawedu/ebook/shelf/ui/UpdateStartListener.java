/*
 * An update-check start hook that shows a fixed notice as a toast on the settings activity when
 * the check begins.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.widget.ToastUtils;

/**
 * 开始检查更新
 */
class UpdateStartListener implements UpdateChecker.OnStartListener {

	private final NewSettingAct activity;

	UpdateStartListener(NewSettingAct activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		ToastUtils.show(activity, "正在检查更新...");
	}
}
