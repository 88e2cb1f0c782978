/*
 * Main-looper handler that, for any message regardless of its what value, dismisses the major
 * page's progress dialog and refreshes its major list.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 专业列表读出后显示
 */
class MajorListHandler extends Handler {

	private final LeadMajorActivity activity;

	MajorListHandler(LeadMajorActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.dismissProgress();
		activity.refreshMajorList();
	}
}
