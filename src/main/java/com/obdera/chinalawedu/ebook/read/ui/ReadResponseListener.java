/*
 * Handles the server's reply to a submitted question. A reply whose code is the Integer 1 fills in
 * the pending question from the activity's AskClickListener, saves it and confirms. Any other
 * reply offers a resend.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import java.util.Map;

/**
 * 提问已提交：存下服务器给的编号和时间；服务器拒绝时可重发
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
		// equals on Integer.valueOf(1) matches only an Integer, so a code that arrives as a Long
		// or a String counts as a refusal.
		if (!Integer.valueOf(1).equals(response.get("code"))) {
			act.showRecommitDialog();
			return;
		}
		Faq faq = ((AskClickListener) act.askClickListener).faq;
		faq.setFaqId((String) response.get("faqID"));
		faq.setCreateTime((String) response.get("createTime"));
		faq.setUploadStatus("0");
		act.faqManager.save(faq);
		act.showAskSuccessToast();
	}
}
