/*
 * Keeps the submitted list and hands it, with the raw reply string, to act.parseReadStatusResult,
 * so the result is applied to exactly the rows that were sent.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;

import java.util.List;

/**
 * 阅读状态提交后的结果
 */
class ReadStatusResponseListener implements Response.Listener<String> {
	private final FaqListAct act;
	private final List<Faq> list;

	ReadStatusResponseListener(FaqListAct act, List<Faq> list) {
		this.act = act;
		this.list = list;
	}

	@Override
	public void onResponse(String response) {
		act.parseReadStatusResult(list, response);
	}
}
