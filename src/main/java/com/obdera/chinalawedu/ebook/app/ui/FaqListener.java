/*
 * Volley success callback for the splash page whose handler ignores the FAQ list it receives.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;

import java.util.List;

/**
 * 启动页不请求答疑，用不到结果
 */
class FaqListener implements Response.Listener<List<FaqItem>> {

	FaqListener(SplashActivity activity) {
	}

	@Override
	public void onResponse(List<FaqItem> response) {
	}
}
