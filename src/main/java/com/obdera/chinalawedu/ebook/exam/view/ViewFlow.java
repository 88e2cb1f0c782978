/*
 * Horizontal pager over an Adapter. Page i is laid out at x = i * width, and paging changes
 * scrollX rather than moving children. pages holds at most the current page and its two
 * neighbours; fill hands the others back to the adapter as convertView. A drag moves scrollX
 * directly. On release, snapTo animates through a Scroller and the reposted scrollStep; endSnap or
 * stopSnap then lands exactly on the target, and switchTo updates currentIndex, refills and
 * notifies the listener. targetIndex is -1 except while a snap is in flight.
 */
package com.obdera.chinalawedu.ebook.exam.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向翻页：每页一个适配器项，宽度与控件相同；停在某页时getScrollX()是宽度的整数倍。
 * 只保留当前页和左右各一页的View。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/** 翻到新的一页 */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	/** 快速滑动翻页的速度，像素/秒 */
	private static final int SNAP_VELOCITY = 600;
	/**
	 * Snap duration cap in milliseconds. Shorter moves take 2 ms per pixel: 120 px takes 240 ms,
	 * and 400 px is capped at 500 ms.
	 */
	private static final int MAX_SNAP_DURATION = 500;

	private Adapter adapter;
	/**
	 * Live page views keyed by adapter position.
	 */
	private final SparseArray<View> pages = new SparseArray<View>();
	/**
	 * Scrap views reused as convertView within one fill or reload only; fill empties it at the
	 * end.
	 */
	private final List<View> recycled = new ArrayList<View>();
	private int currentIndex;
	/**
	 * -1 when idle. Otherwise it is the page being animated to, and showNext counts from it.
	 */
	private int targetIndex = -1;
	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	private float downX, downY, lastX;
	private boolean dragging;
	private ViewSwitchListener switchListener;

	/**
	 * Any data change or invalidation rebuilds all pages from the adapter.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	/**
	 * Moves one Scroller frame roughly every 16 ms by reposting itself, then lands with endSnap.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else {
				endSnap();
			}
		}
	};

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener listener) {
		switchListener = listener;
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setAdapter(adapter, 0);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Setting an adapter always jumps to initialPosition; reload clamps it into range.
		setSelection(initialPosition);
	}

	@Override
	public View getSelectedView() {
		return pages.get(currentIndex);
	}

	/** 跳到某页，各页都从适配器重新取 */
	@Override
	public void setSelection(int position) {
		// A running snap is finished first and may itself notify a switch. The listener is then
		// notified again even if position equals the old index.
		stopSnap();
		currentIndex = position;
		reload();
		notifySwitched();
	}

	/** 翻到下一页（已是最后一页时不动） */
	public void showNext() {
		// During an animation this counts from the target. From page 2, two quick calls aim at 3
		// and then 4: the second snapTo finishes on 3 first, then animates to 4.
		int target = (targetIndex >= 0 ? targetIndex : currentIndex) + 1;
		if (target < count()) {
			snapTo(target);
		}
	}

	private int count() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int clamp(int position) {
		// With an empty adapter, min(position, -1) is -1 and max(0, -1) is 0, so the result is 0.
		return Math.max(0, Math.min(position, count() - 1));
	}

	/** 装入当前页及左右两页，移走其余的 */
	private void fill() {
		// Iterates backwards because removeAt shifts the later indices.
		for (int i = pages.size() - 1; i >= 0; i--) {
			int position = pages.keyAt(i);
			// Also drops positions past the end after the data shrinks.
			if (Math.abs(position - currentIndex) > 1 || position >= count()) {
				View view = pages.valueAt(i);
				removeViewInLayout(view);
				recycled.add(view);
				pages.removeAt(i);
			}
		}
		for (int position = currentIndex - 1; position <= currentIndex + 1; position++) {
			if (position >= 0 && position < count() && pages.get(position) == null) {
				// Takes the last scrap view, if any. The adapter may reuse it or return a new
				// view.
				View convert = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
				View view = adapter.getView(position, convert, this);
				LayoutParams params = view.getLayoutParams();
				// Pages without layout params fill the pager. preventRequestLayout is true, so
				// only the single requestLayout at the end runs.
				addViewInLayout(view, -1, params != null ? params
						: new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
				pages.put(position, view);
			}
		}
		// Scrap views not reused in this pass are dropped rather than kept for later calls.
		recycled.clear();
		requestLayout();
		invalidate();
	}

	/** 各页按适配器的数据重建 */
	private void reload() {
		// Finishing a snap first makes currentIndex reflect the completed move before the rebuild.
		stopSnap();
		for (int i = 0; i < pages.size(); i++) {
			recycled.add(pages.valueAt(i));
		}
		removeAllViewsInLayout();
		pages.clear();
		// Keeps the index in range after the data shrinks: at index 4 of 5 pages, shrinking to 3
		// pages gives 2.
		currentIndex = clamp(currentIndex);
		fill();
		// getWidth() is 0 before the first layout. onLayout then scrolls to the right place.
		scrollTo(currentIndex * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is measured at exactly the pager's own size.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < pages.size(); i++) {
			// With width 720, page 2 spans x from 1440 to 2160.
			int x = pages.keyAt(i) * width;
			pages.valueAt(i).layout(x, 0, x + width, bottom - top);
		}
		// Realigns only when idle, so layout passes during a drag or snap do not make the page
		// jump.
		if (targetIndex < 0 && !dragging) {
			scrollTo(currentIndex * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		track(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			// A finger landing during a snap takes over the gesture at once; stopSnap first jumps
			// to the target page.
			dragging = targetIndex >= 0;
			if (dragging) {
				stopSnap();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Dragging starts only when horizontal travel passes the touch slop and exceeds
			// vertical travel. Mostly vertical gestures stay with the children.
			if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
			}
			break;
		default:
			// Up and cancel end the drag. Returning false leaves those events to the children.
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With nothing to page through, the gesture is declined.
		if (adapter == null || count() == 0) {
			return false;
		}
		track(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopSnap();
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// scrollX moves opposite to the finger: moving the finger left raises scrollX. The
				// result is clamped to 0..(count-1)*width.
				int x = (int) (getScrollX() + lastX - ev.getX());
				lastX = ev.getX();
				scrollTo(Math.max(0, Math.min(x, (count() - 1) * getWidth())), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int width = Math.max(1, getWidth());
			// Rounds to the nearest page: with width 720 and scrollX 1100, (1100 + 360) / 720
			// gives page 2.
			int target = (getScrollX() + width / 2) / width;
			if (dragging && velocityTracker != null) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				// A fling faster than 600 px/s overrides the rounding and moves one page from
				// currentIndex. Positive velocity, meaning the finger moves right, goes to the
				// previous page.
				if (velocity > SNAP_VELOCITY && currentIndex > 0) {
					target = currentIndex - 1;
				} else if (velocity < -SNAP_VELOCITY && currentIndex < count() - 1) {
					target = currentIndex + 1;
				}
			}
			dragging = false;
			// Released at the end of each gesture; track obtains a new tracker on the next event.
			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			snapTo(clamp(target));
			break;
		default:
			break;
		}
		return true;
	}

	private void track(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void snapTo(int index) {
		stopSnap();
		targetIndex = index;
		int dx = index * getWidth() - getScrollX();
		// Already in place, so the snap ends at once; the switch is still applied and notified.
		if (dx == 0) {
			endSnap();
			return;
		}
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(MAX_SNAP_DURATION, Math.abs(dx) * 2));
		post(scrollStep);
	}

	private void stopSnap() {
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		// An interrupted snap jumps to its target and switches, so the pager never rests between
		// pages.
		if (targetIndex >= 0) {
			scrollTo(targetIndex * getWidth(), 0);
			int target = targetIndex;
			targetIndex = -1;
			switchTo(target);
		}
	}

	private void endSnap() {
		int target = targetIndex;
		targetIndex = -1;
		scrollTo(target * getWidth(), 0);
		switchTo(target);
	}

	private void switchTo(int index) {
		// Landing on the same page neither refills nor notifies.
		if (index != currentIndex) {
			currentIndex = index;
			fill();
			notifySwitched();
		}
	}

	private void notifySwitched() {
		// The listener is never called while the adapter is empty.
		if (switchListener != null && count() > 0) {
			switchListener.onSwitched(getSelectedView(), currentIndex);
		}
	}
}
