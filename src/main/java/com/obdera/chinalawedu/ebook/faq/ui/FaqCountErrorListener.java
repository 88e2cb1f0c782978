/*
 * Logs a failed count request and leaves stored counts untouched; the activity argument is
 * accepted but not kept.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/**
 * 答复数请求失败：缓存不变
 */
class FaqCountErrorListener implements Response.ErrorListener {

	FaqCountErrorListener(FaqListAct act) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.info("FaqListAct", "faq count: " + error);
	}
}
