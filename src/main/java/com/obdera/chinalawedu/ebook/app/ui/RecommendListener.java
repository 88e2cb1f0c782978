/*
 * Splash-page success callback for recommended apps: stores them with RecommendStore, then saves
 * the current date, formatted by DateUtils, as the preTime preference.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.config.AppPreference;
import com.obdera.chinalawedu.ebook.app.data.RecommendStore;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;
import com.obdera.lib.util.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * 推荐应用存入本地，记下这次取的时间（下次请求的preTime）
 */
class RecommendListener implements Response.Listener<List<RecommendApp>> {

	private final SplashActivity activity;

	RecommendListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<RecommendApp> response) {
		new RecommendStore(activity).save(response);
		// The time is recorded only after the save, and a failed fetch only logs, so the previous
		// preTime stays in place until a fetch succeeds.
		AppPreference.getInstance().setPreTime(DateUtils.formatDate(new Date()));
	}
}
