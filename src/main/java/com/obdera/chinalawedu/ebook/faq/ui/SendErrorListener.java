/*
 * Clears the sending state after a failed submit. In sendMode "1" with a reply draft, it stores
 * the draft through faqDao.save so it can be uploaded again later; other modes save nothing here.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;

/**
 * 提交失败：追问存为未上传完的提问，以后可重新上传
 */
class SendErrorListener implements Response.ErrorListener {

	private final FaqDetailActivity act;

	SendErrorListener(FaqDetailActivity act) {
		this.act = act;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		act.hideLoading();
		act.isSending = false;
		if ("1".equals(act.sendMode) && act.replyFaq != null) {
			act.faqDao.save(act.replyFaq);
		}
		Toast.makeText(act, R.string.please_online_fault, Toast.LENGTH_SHORT).show();
	}
}
