package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;

import java.util.Map;

/**
 * TEMP
 */
class SendResponseListener implements Response.Listener<Map<String, Object>> {

	private final FaqDetailActivity act;

	SendResponseListener(FaqDetailActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(Map<String, Object> response) {
		act.hideLoading();
	}
}
