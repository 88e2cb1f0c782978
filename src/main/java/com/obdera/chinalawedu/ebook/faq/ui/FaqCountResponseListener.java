/*
 * Passes the parsed per-book counts to FaqCacheCleaner.setQuestionCounts, using the application
 * context rather than the activity itself.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.cache.FaqCacheCleaner;
import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;

import java.util.List;

/**
 * 各书未读答复数存入缓存
 */
class FaqCountResponseListener implements Response.Listener<List<FaqItem>> {
	private final FaqListAct act;

	FaqCountResponseListener(FaqListAct act) {
		this.act = act;
	}

	@Override
	public void onResponse(List<FaqItem> list) {
		FaqCacheCleaner.setQuestionCounts(act.getApplicationContext(), list);
	}
}
