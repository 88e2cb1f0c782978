/*
 * Shows the HTML string passed as the content extra in a zoomable web view, with buttons to close,
 * zoom in and zoom out. The view is given this activity's handler, and a message with what 2
 * carrying x and y scrolls the page to a point clamped inside the root layout. Each scale change
 * the view reports makes the root layout redraw.
 */
package com.obdera.chinalawedu.ebook.exam.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.exam.view.ExamScaleImageView;

public class ShowImageActivity extends AppBaseActivity implements ExamScaleImageView.OnScaleChangedListener {
	private ExamScaleImageView imageView;
	private String content;
	private Button closeButton;
	private Button enlargeButton;
	private Button narrowButton;
	private RelativeLayout rootLayout;
	@Override
	protected void readArguments() {
		super.readArguments();
		content = getIntent().getStringExtra("content");

	}

	@Override
	protected void setupLayout() {
		super.setupLayout();
		setContentView(R.layout.activity_show_image);
	}
	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		super.findViews();
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		imageView = (ExamScaleImageView) findViewById(R.id.show_image_wv);
		imageView.setHandler(handler);
		// Built-in pinch zoom stays on while the on-screen zoom controls are hidden from Honeycomb
		// on, since the buttons zoom instead.
		WebSettings webSettings = imageView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setDisplayZoomControls(false);
		}
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		closeButton = (Button) findViewById(R.id.close_image_btn);
		enlargeButton = (Button) findViewById(R.id.enlarge_image_btn);
		narrowButton = (Button) findViewById(R.id.narrow_image_btn);
	}
	
	@Override
	protected void bindListeners() {
		super.bindListeners();
		closeButton.setOnClickListener(this);
		enlargeButton.setOnClickListener(this);
		narrowButton.setOnClickListener(this);
		imageView.setScaleChangedListener(this);
	}
	@Override
	protected void fillViews() {
		super.fillViews();
		// The content is loaded as UTF-8 HTML with an empty base URL.
		imageView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears queued messages so none run against the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		switch (id) {
		case R.id.close_image_btn:
			finish();
			break;
		case R.id.enlarge_image_btn:
			imageView.zoomIn();
			break;
		case R.id.narrow_image_btn:
			imageView.zoomOut();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 2:
				Bundle bundle = msg.getData();
				float x = bundle.getFloat("x");
				float y = bundle.getFloat("y");
				// x is clamped to 20 through width minus 20 and y to 80 through height minus 20.
				// With a 720 by 1280 root, x 700 and y 100, maxX is 700 and maxY 1260, so the
				// scroll goes to 10 and minus 1150.
				int maxX = rootLayout.getWidth() - 20;
				int maxY = rootLayout.getHeight() - 20;
				int minX = 20;
				int minY = 80;
				if (x <= minX) {
					x = minX;
				}
				if (x >= maxX) {
					x = maxX;
				}
				if (y <= minY) {
					y = minY;
				}
				if (y >= maxY) {
					y = maxY;
				}
				imageView.scrollTo((int) (x - maxX + 10), (int) (y - maxY + 10));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onScaleChanged() {
		rootLayout.invalidate();
	}
}
