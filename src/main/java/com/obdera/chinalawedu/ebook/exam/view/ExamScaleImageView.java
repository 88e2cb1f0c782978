/*
 * A WebView that tells a scale listener whenever a touch ends or a zoom step is requested. It also
 * holds an outside Handler, which getHandler returns. Zoom is off in its own settings, though a
 * host can turn it back on.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ExamScaleImageView extends WebView {
	private OnScaleChangedListener scaleListener;
	private long lastDownTime = 0;
	private long lastUpTime = 0;
	private Handler handler;

	public ExamScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ExamScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExamScaleImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		WebSettings webSettings = this.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (scaleListener != null)
				scaleListener.onScaleChanged();
			break;
		}
		// Always reports the event as handled, whatever the WebView itself returned.
		super.onTouchEvent(ev);
		return true;
	}

	public void setScaleChangedListener(OnScaleChangedListener l) {
		scaleListener = l;
	}

	public static interface OnScaleChangedListener {
		void onScaleChanged();
	}

	@Override
	public boolean zoomIn() {
		// The listener runs before the zoom step is applied.
		if (scaleListener != null)
			scaleListener.onScaleChanged();
		return super.zoomIn();
	}

	@Override
	public boolean zoomOut() {
		if (scaleListener != null)
			scaleListener.onScaleChanged();
		return super.zoomOut();
	}

}
