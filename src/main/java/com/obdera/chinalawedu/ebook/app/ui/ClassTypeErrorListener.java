/*
 * Volley error callback for the category request on the splash page; the error is dropped and
 * startup moves on through enterNextPage.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * 取不到书城分类时也进入下一个页面
 */
class ClassTypeErrorListener implements Response.ErrorListener {

	private final SplashActivity activity;

	ClassTypeErrorListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		activity.enterNextPage();
	}
}
