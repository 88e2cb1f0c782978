/*
 * Horizontal strip of text tabs built from a ViewPager adapter's page titles. setViewPager makes
 * this view the pager's page listener, builds the tabs and selects the start page. A tab click
 * moves the pager, onPageSelected moves the highlight, and all three page events are passed on to
 * the listener set here. notifyDataSetChanged and setCurrentItem read the pager, so they need
 * setViewPager first.
 */
package com.obdera.chinalawedu.ebook.view.viewPageindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签条：每页一个标签（页标题），点标签翻到该页。它是ViewPager的翻页监听，
 * 并把翻页事件转给setOnPageChangeListener设置的监听
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Last highlighted index; a rebuild applies it again.
	 */
	private int selectedIndex;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager, int initialPosition) {
		viewPager = pager;
		// Replaces any page listener already on the pager; other code gets page events through
		// setOnPageChangeListener instead.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
		setCurrentItem(initialPosition);
	}

	/** 按适配器的页重建标签 */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(30, 0, 30, 0);
			// A final copy gives each click handler its own page index.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// Keeps the previous selection across a rebuild; an index past the new tab count
		// highlights nothing.
		selectTab(selectedIndex);
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		selectTab(item);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void selectTab(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? Color.rgb(0x20, 0x60, 0xC0) : Color.DKGRAY);
		}
		// Guards an index beyond the tabs, for example one set before they are built.
		if (index < tabLayout.getChildCount()) {
			final View tab = tabLayout.getChildAt(index);
			// Posted, so the tab's position is read after layout has had a chance to run.
			post(new Runnable() {
				@Override
				public void run() {
					// Centres the tab: for example, a tab at 400 px that is 100 px wide in a 300
					// px strip scrolls to 300.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
