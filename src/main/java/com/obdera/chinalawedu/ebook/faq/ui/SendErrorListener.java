package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * TEMP
 */
class SendErrorListener implements Response.ErrorListener {

	private final FaqDetailActivity act;

	SendErrorListener(FaqDetailActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.hideLoading();
	}
}
