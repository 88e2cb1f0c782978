/*
 * Error callback for the splash recommended-apps request that only logs the error under the
 * SplashActivity tag, so the stored apps and preTime are not touched.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.frame.log.Logger;

/**
 * 启动时取推荐应用失败：只记日志，下次启动再取
 */
class SplashRecommendErrorListener implements Response.ErrorListener {

	SplashRecommendErrorListener(SplashActivity activity) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Logger.info("SplashActivity", "推荐应用获取失败 " + error);
	}
}
