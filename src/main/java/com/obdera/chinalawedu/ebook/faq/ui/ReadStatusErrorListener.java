/*
 * Only logs the failure; rows keep read_status "2", so getReadChangedFaqList returns them again on
 * the next sync.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/**
 * 阅读状态提交失败：仍待同步
 */
class ReadStatusErrorListener implements Response.ErrorListener {

	ReadStatusErrorListener(FaqListAct act) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.info("FaqListAct", "read status: " + error);
	}
}
