/*
 * Handles the saveQuestion result map built by FaqRequest. A code other than Integer 1 shows the
 * server msg and stops. Otherwise the sent record, act.faq in mode "0" and act.replyFaq in any
 * other mode, receives the server faqID and createTime plus uploadStatus "0" and is saved.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import java.util.Map;

/**
 * 提问已提交：重新上传的本条或追问得到服务器的编号和时间并存下；重新上传后显示时间和追问按钮，追问后关闭提问框
 */
class SendResponseListener implements Response.Listener<Map<String, Object>> {

	private final FaqDetailActivity act;

	SendResponseListener(FaqDetailActivity act) {
		this.act = act;
	}

	@Override
	public void onResponse(Map<String, Object> response) {
		act.hideLoading();
		act.isSending = false;
		// FaqRequest.parse boxes code as an Integer, so this equals check works; a missing code
		// parses as 0 and counts as failure.
		if (!Integer.valueOf(1).equals(response.get("code"))) {
			Toast.makeText(act, String.valueOf(response.get("msg")), Toast.LENGTH_SHORT).show();
			return;
		}
		Faq sent = "0".equals(act.sendMode) ? act.faq : act.replyFaq;
		sent.setFaqId((String) response.get("faqID"));
		sent.setCreateTime((String) response.get("createTime"));
		sent.setUploadStatus("0");
		act.faqDao.save(sent);
		// The identity check finds the resent question, which is rebound to show its time and
		// actions; a follow-up instead closes the ask panel.
		if (sent == act.faq) {
			act.bindFaq(act.faq);
		} else {
			act.hideAskPanel();
			TipHelper.showTip(act, R.drawable.icon_send_success, R.string.exam_ask_question_commit_success);
		}
	}
}
