/*
 * Mirrors the web view's load progress onto the activity's progress bar. The bar is visible while
 * progress is below 100 and hidden once it reaches 100.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 加载进度显示在进度条上，加载完隐藏
 */
class WebChromeClientImpl extends WebChromeClient {

	private final WebActivity activity;

	WebChromeClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
