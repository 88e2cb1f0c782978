/*
 * Handles a failed question submit.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 提问发送失败：可重发
 */
class ReadErrorListener implements Response.ErrorListener {

	private final ReadActivity act;

	ReadErrorListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing the flag lets the ask box submit again after the failure dialogs.
		act.isSending = false;
		act.dismissSendingDialog();
		act.showRecommitDialog();
	}
}
