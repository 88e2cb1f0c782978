/*
 * Opens a page inside an embedded WebView, taking the page title and address from the "Title" and
 * "Url" intent extras. onCreate does all the setup itself, and the BaseActivity hooks are left
 * empty. Page and progress events go to WebViewClientImpl and WebChromeClientImpl, both given this
 * activity, while showLoading, hideLoading and finishPage give objects that hold this activity a
 * way to show or hide the loading dialog and close the page.
 */
package com.obdera.chinalawedu.ebook.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.widget.LoadingDialog;
import com.obdera.frame.activity.BaseActivity;

/**
 * 
 * 以在应用程序内嵌webview的方式显示网页内容
 * 
 */
public class WebActivity extends BaseActivity {
	// 显示等待提示框
	LoadingDialog loadingDialog;
	private TextView titleView;
	private Button backButton;
	// 显示等待
	ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// initHeader must run before the title is set, since it is what assigns titleView and
		// backButton.
		initHeader();
		Intent intent = getIntent();
		if (intent != null) {
			// 将网页标题显示在标题栏
			String title = intent.getStringExtra("Title");
			titleView.setText(title == null ? "" : title);
		} else {
			titleView.setText("");
		}
		// 返回上一页
		backButton.setOnClickListener(new WebBackClickListener(this));
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// A max of 100 lets progress be set directly as a percentage.
		progressBar.setMax(100);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		// 设置支持JavaScript
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl(this));
		webView.setWebChromeClient(new WebChromeClientImpl(this));
		if (intent != null) {
			// 根据传入的地址加载网页
			String jumpUrl = intent.getStringExtra("Url");
			webView.loadUrl(jumpUrl);
			Log.v("jpush", "web url is " + jumpUrl);
		}
	}

	/**
	 * 关闭页面
	 */
	public void finishPage() {
		finish();
	}

	@Override
	protected void initContentView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initCallbacks() {

	}

	private void initHeader() {
		titleView = (TextView) findViewById(R.id.head_title);
		backButton = (Button) findViewById(R.id.head_left);
	}

	/**
	 * 显示加载提示框
	 */
	final void showLoading() {
		// The dialog is built once on first use and reused afterwards; hideLoading does nothing if
		// it was never built.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "加载中...",
					android.R.style.Theme_Translucent_NoTitleBar);
		}
		loadingDialog.show();
	}

	/**
	 * 隐藏加载提示框
	 */
	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
}
