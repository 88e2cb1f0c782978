/*
 * Keeps link navigation inside the same web view and ties the activity's loading indicator to page
 * start and finish events.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接在本页面内打开，加载时显示等待提示框
 */
class WebViewClientImpl extends WebViewClient {

	private final WebActivity activity;

	WebViewClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the web view the request was handled, so this explicit loadUrl is
		// what performs the navigation.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showLoading();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.hideLoading();
	}
}
