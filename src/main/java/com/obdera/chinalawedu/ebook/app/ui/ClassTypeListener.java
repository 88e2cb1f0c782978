/*
 * Volley success callback for the category request: stores the categories with CategoryLoader,
 * records a cache time, then moves startup on to the next page.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.frame.cache.CacheTimeUtil;

import java.util.List;

/**
 * 书城分类存入本地并记下取得的时间，然后进入下一个页面
 */
class ClassTypeListener implements Response.Listener<List<ClassInfo>> {

	private final SplashActivity activity;

	ClassTypeListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<ClassInfo> response) {
		new CategoryLoader(activity).saveClasses(response);
		// The cache time is keyed by this literal API path string.
		CacheTimeUtil.save("/newApi/bookshop/getClassType.shtm");
		activity.enterNextPage();
	}
}
