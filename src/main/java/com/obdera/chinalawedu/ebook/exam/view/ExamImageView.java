/*
 * Wraps an inflated layout that holds a WebView and a separate click target, passes HTML to the
 * web view, and draws a black shadowed rectangle at the web view's bounds behind its children.
 * Clicks on the target go to an ImageClickListener built with this view. The content field keeps
 * the last HTML that was set so it can be read back later.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obdera.chinalawedu.ebook.R;

@SuppressLint("NewApi")
public class ExamImageView extends LinearLayout {
	Context myContext;
	String content;
	private WebView webView;
	private View clickerView;
	private Paint paint;
	private Rect bounds;

	public ExamImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.myContext = context;
		initialize();

	}

	public ExamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.myContext = context;
		initialize();

	}

	public ExamImageView(Context context) {
		super(context);
		this.myContext = context;
		initialize();
	}

	/**
	 * inflateContent must run before bindClick and the settings calls, because it sets webView and
	 * clickerView.
	 */
	private void initialize() {
		paint = new Paint();
		bounds = new Rect();
		inflateContent();
		bindClick();
		setBackgroundResource(R.color.trans);
		WebSettings webSettings = webView.getSettings();
		// Form data and password saving are off, zoom is off, and pages open zoomed out to fit
		// their width.
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	private void bindClick() {
		clickerView.setOnClickListener(new ImageClickListener(this));
	}

	private void inflateContent() {
		View content = LayoutInflater.from(myContext).inflate(
				R.layout.view_exam_image_view, null);
		this.addView(content);
		webView = (WebView) content
				.findViewById(R.id.exam_image_view_webview);
		clickerView = content.findViewById(R.id.exam_image_view_clicker);
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	public void loadData(String baseUrl, String data, String mimeType,
			String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding,
				historyUrl);
	}

	public void setInitialScale(int scaleInPercent) {
		webView.setInitialScale(scaleInPercent);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Context getMyContext() {
		return myContext;
	}

	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Shadow radius 8, offset 5 right and 2 down; the rectangle is drawn before super.onDraw
		// so the children paint over it.
		paint.setShadowLayer(8, 5, 2, myContext.getResources().getColor(
				R.color.black));
		int left = webView.getLeft();
		int top = webView.getTop();
		int right = webView.getRight();
		int bottom = webView.getBottom();
		bounds.set(left, top, right, bottom);
		canvas.drawRect(bounds, paint);
		super.onDraw(canvas);
	}
}
