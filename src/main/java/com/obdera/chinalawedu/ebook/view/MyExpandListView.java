/*
 * Expandable list that measures to its full content height, so an enclosing scroll view does the
 * scrolling.
 */
package com.obdera.chinalawedu.ebook.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * 放在ScrollView里的可展开列表：按全部内容的高度测量，不自己滚动
 */
public class MyExpandListView extends ExpandableListView {

	public MyExpandListView(Context context) {
		super(context);
	}

	public MyExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyExpandListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size field of a MeasureSpec holds 30 bits, so MAX_VALUE shifted right by two is the
		// largest size that fits. AT_MOST with it lets the list grow as tall as its rows need.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
