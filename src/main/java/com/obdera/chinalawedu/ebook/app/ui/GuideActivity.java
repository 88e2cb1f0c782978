/*
 * First-launch guide that pages through four full-screen images in a ViewPager. It leaves for
 * LeadMajorActivity either by a tap on the last image or by a leftward drag on it. Building the
 * guide also clears the first-launch flag in AppSettings.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.adapter.GuidePagerAdapter;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppBaseSplashActivity {
	ViewPager viewPager;
	int lastTouchX;
	final int guideImages[] = { R.drawable.splash1, R.drawable.splash2,
			R.drawable.splash3, R.drawable.splash4 };

	@Override
	protected void initSplashView() {
		super.initSplashView();
		setContentView(R.layout.activity_guide);
		viewPager = new ViewPager(this);
		List<View> itemViews = new ArrayList<View>();
		for (int i = 0; i < guideImages.length; i++) {
			View itemView = new View(this);
			itemView.setBackgroundResource(guideImages[i]);
			itemViews.add(itemView);
		}

		// Only the last image gets a click listener; the earlier pages just swipe.
		itemViews.get(itemViews.size() - 1).setOnClickListener(
				new GuideLastPageClickListener(this));

		GuidePagerAdapter pageAdapter = new GuidePagerAdapter(itemViews);
		viewPager.setAdapter(pageAdapter);
		viewPager.clearAnimation();
		LinearLayout rootView = (LinearLayout) this.findViewById(R.id.root_view);
		rootView.addView(viewPager);

		AppSettings.getInstance().setFirstLaunch(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Active only on the last page. ACTION_DOWN records x, and a move more than 30 pixels to
		// the left of it (for example from 400 to 360) opens LeadMajorActivity, finishes this
		// screen and consumes the event without passing it to the pager. Lifting the finger or
		// being on another page resets the start point.
		if (viewPager.getCurrentItem() == guideImages.length - 1) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				lastTouchX = (int) ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				int currentX = (int) ev.getX();
				if (lastTouchX - currentX > 30) {
					// 在最后一页左滑，跳转到LeadMajorActivity
					Intent intent = new Intent();
					intent.setClass(this, LeadMajorActivity.class);
					startActivity(intent);
					this.finish();
					lastTouchX = 0;
					return result;
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				lastTouchX = 0;
			}
		} else {
			lastTouchX = 0;
		}
		result = super.dispatchTouchEvent(ev);
		return result;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
