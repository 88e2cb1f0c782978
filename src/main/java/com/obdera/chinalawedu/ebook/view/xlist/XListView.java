/*
 * ListView with a pull-down header and a load-more footer, both driven by its own onTouchEvent.
 * Dragging down at the top grows the header's height. Releasing past the trigger height starts a
 * refresh and calls the listeners; otherwise the header collapses. The footer loads more when
 * tapped or when an upward pull at the end passes the same height, and it stays busy until
 * stopLoadMore.
 */
package com.obdera.chinalawedu.ebook.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的列表
 */
public class XListView extends ListView {

	/** 刷新和加载更多的回调 */
	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉刷新的回调，延迟调用 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	// 拉动距离与头部高度的比例
	private static final float PULL_RATIO = 1.8f;

	/**
	 * Raw Y of the previous event, or -1 when no gesture is in progress.
	 */
	private float lastY = -1;
	/**
	 * Upward pull at the list end in the current gesture, already divided by PULL_RATIO.
	 */
	private float footPull;
	/**
	 * Threshold for both pulls, 60 dp: for example, 180 px at density 3.
	 */
	private int triggerHeight;
	private LinearLayout headerView;
	private TextView headerText;
	private LinearLayout footerView;
	private TextView footerText;
	/**
	 * Text the footer shows when not loading; stopLoadMore restores it.
	 */
	private String footText;
	private XListViewListener listener;
	private OnRefreshListener refreshListener;
	private int refreshDelay;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loading;

	/**
	 * Posted on release of a long pull; release removes it, so a pending call does not run
	 * afterwards.
	 */
	private final Runnable delayedRefresh = new Runnable() {
		@Override
		public void run() {
			if (refreshListener != null) {
				refreshListener.onRefresh();
			}
		}
	};

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = new LinearLayout(context);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		// The header text starts at zero height, and its height is the pull shown on screen.
		headerView.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Added as unselectable with no data object.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(0, triggerHeight / 4, 0, triggerHeight / 4);
		footerView.addView(footerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footerView, null, false);
		footText = context.getString(R.string.xlistview_footer_normal);
		// The footer starts hidden until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	public void setXListViewListener(XListViewListener l) {
		listener = l;
	}

	/** 下拉后延迟delayMs毫秒调用l */
	public void setRefreshListener(OnRefreshListener l, int delayMs) {
		refreshListener = l;
		refreshDelay = delayMs;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (!enable) {
			// Disabling clears a loading state, so a later enable can load again.
			loading = false;
		}
		footerText.setText(footText);
	}

	public void setFootHintViewVisi(int visibility) {
		footerText.setVisibility(visibility);
	}

	public void setFootText(String text) {
		footText = text;
		// During a load the text is only stored; stopLoadMore shows it.
		if (!loading) {
			footerText.setText(text);
		}
	}

	/** 显示刷新中的头部，不回调监听 */
	public void startRefresh() {
		refreshing = true;
		setVisibleHeight(triggerHeight);
		headerText.setText(R.string.xlistview_header_loading);
	}

	public void stopRefresh() {
		refreshing = false;
		setVisibleHeight(0);
		headerText.setText(R.string.xlistview_header_normal);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText(footText);
	}

	public void release() {
		removeCallbacks(delayedRefresh);
		listener = null;
		refreshListener = null;
	}

	/** 头部、底部回到初始状态 */
	protected void initState() {
		lastY = -1;
		footPull = 0;
		stopRefresh();
		stopLoadMore();
	}

	/** 重新加载前：显示刷新中，取消加载更多 */
	protected void prepareRefresh() {
		if (!refreshing) {
			startRefresh();
		}
		stopLoadMore();
	}

	private void startLoadMore() {
		// Ignores triggers while a load runs or while loading is disabled.
		if (!pullLoadEnabled || loading) {
			return;
		}
		loading = true;
		footerText.setText(R.string.xlistview_footer_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return headerText.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerText.getLayoutParams();
		// Clamped at zero, since an upward drag can shrink the header past empty.
		lp.height = Math.max(0, height);
		headerText.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header takes the move only at the top of the list and not while refreshing, once
			// it is open or on a downward move. Returning true keeps the list from scrolling
			// meanwhile.
			if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Grows by the move divided by 1.8: for example, a 90 px drag adds 50 px.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / PULL_RATIO));
				headerText.setText(getVisibleHeight() > triggerHeight ? R.string.xlistview_header_ready
						: R.string.xlistview_header_normal);
				return true;
			}
			if (pullLoadEnabled && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				footPull -= deltaY / PULL_RATIO;
			}
			break;
		default:
			// Any other action, such as UP or CANCEL, ends the gesture.
			lastY = -1;
			if (!refreshing && getVisibleHeight() > 0) {
				// Past the trigger the header is set to the trigger height and both listeners
				// fire, the second one after refreshDelay ms; below it the header collapses.
				if (getVisibleHeight() > triggerHeight) {
					startRefresh();
					if (listener != null) {
						listener.onRefresh();
					}
					if (refreshListener != null) {
						postDelayed(delayedRefresh, refreshDelay);
					}
				} else {
					setVisibleHeight(0);
				}
			}
			// For example, 60 dp at a ratio of 1.8 needs over 108 dp of upward finger travel.
			if (footPull > triggerHeight) {
				startLoadMore();
			}
			footPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
