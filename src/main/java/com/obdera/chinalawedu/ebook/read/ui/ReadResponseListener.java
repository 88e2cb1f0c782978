package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;

import java.util.Map;

/**
 * 提问已提交
 */
class ReadResponseListener implements Response.Listener<Map<String, Object>> {

	private final ReadActivity act;

	ReadResponseListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(Map<String, Object> response) {
		act.isSending = false;
		act.dismissSendingDialog();
		act.showAskSuccessToast();
		act.refreshFaqBadge();
	}
}
