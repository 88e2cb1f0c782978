/*
 * FrameLayout with a menu view beneath a content view, both placed from one openness value between
 * 0 and 1. apply turns openness into translations: the content shifts right by openness times the
 * menu width, and the menu moves from partly hidden into place, scaled by behindScrollScale.
 * slideTo animates openness over 250 ms, touch drags set it directly, and dispatchDraw paints the
 * fade and shadow at the content's left edge.
 */
package com.obdera.chinalawedu.ebook.view.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：内容在上层，菜单在下层。打开时内容向右滑开，露出左边的菜单（右边留出behindOffset宽的内容）；
 * 可以拖动内容打开或关上菜单，菜单打开时点露出的内容就关上
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View menu;
	private View content;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private float behindScrollScale;
	private int touchMode = TOUCHMODE_MARGIN;
	/** 菜单打开的程度：0 关上，1 打开 */
	private float openness;
	/**
	 * Target state of the last slideTo; it is set when an animation starts, not when it ends.
	 */
	private boolean showing;
	private boolean dragging;
	private float downX;
	/**
	 * Openness at ACTION_DOWN; during a drag the finger's movement is added to it.
	 */
	private float downOpenness;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	/** 下层的菜单 */
	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		// Index 0 draws the menu below the content. The right margin of behindOffset makes the
		// menu end exactly where the fully slid content begins.
		addView(view, 0);
		((LayoutParams) view.getLayoutParams()).rightMargin = behindOffset;
		apply();
	}

	/** 上层的内容 */
	public void setContent(View view) {
		if (content != null) {
			removeView(content);
		}
		content = view;
		addView(view);
		apply();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** 菜单打开时内容露出的宽度 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		if (menu != null) {
			((LayoutParams) menu.getLayoutParams()).rightMargin = behindOffset;
			menu.requestLayout();
		}
	}

	/** 菜单关着时变暗的程度（0..1） */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** 菜单随内容移动的比例（0 不动，1 同内容一起移动） */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	/** TOUCHMODE_MARGIN 从左边缘拖动，TOUCHMODE_FULLSCREEN 全屏都可拖动，TOUCHMODE_NONE 不可拖动 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		slideTo(true);
	}

	public void showContent() {
		slideTo(false);
	}

	public void toggle() {
		slideTo(!showing);
	}

	private void slideTo(boolean open) {
		showing = open;
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current openness, so an interrupted slide continues from where it is.
		animator = ValueAnimator.ofFloat(openness, open ? 1 : 0);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				openness = (Float) a.getAnimatedValue();
				apply();
			}
		});
		animator.start();
	}

	private int menuWidth() {
		// For example, a view 1080 wide with an offset of 180 gives 900. A negative result is
		// floored at 0.
		return Math.max(getWidth() - behindOffset, 0);
	}

	/** 按打开程度摆放内容和菜单 */
	private void apply() {
		if (content != null) {
			content.setTranslationX(openness * menuWidth());
		}
		if (menu != null) {
			// An INVISIBLE menu neither draws nor takes touches while fully closed.
			menu.setVisibility(openness > 0 ? VISIBLE : INVISIBLE);
			// At openness 0 the menu sits menuWidth times behindScrollScale to the left, for
			// example 900 times 0.25 gives 225 px; at openness 1 it is at rest.
			menu.setTranslationX(-(1 - openness) * menuWidth() * behindScrollScale);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Re-applied on resize because the translations depend on the width, which is 0 before the
		// first layout.
		apply();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int left = (int) (openness * menuWidth());
		if (openness > 0 && fadeDegree > 0) {
			canvas.save();
			// Dims only the revealed menu left of the shadow strip. The alpha is fadeDegree times
			// closedness times 255: for example, a degree of 0.5 at half open gives 63.
			canvas.clipRect(0, 0, left - shadowWidth, getHeight());
			canvas.drawColor(Color.argb((int) (fadeDegree * (1 - openness) * 255), 0, 0, 0));
			canvas.restore();
		}
		if (openness > 0 && shadow != null) {
			// The shadow strip is shadowWidth wide and ends at the content's left edge.
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchMode == TOUCHMODE_NONE) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			// Records the start point so onTouchEvent can measure openness from it.
			downOpenness = openness;
			dragging = false;
			// 菜单打开时，点在露出的内容上由这里处理
			return showing && downX >= openness * menuWidth();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// A drag may start anywhere while the menu is open or in full-screen mode; otherwise
			// only within the left 48 dp, for example 144 px at density 3.
			boolean fromEdge = showing || touchMode == TOUCHMODE_FULLSCREEN
					|| downX < 48 * getResources().getDisplayMetrics().density;
			// Intercepts only past the touch slop and in the closing direction, leftward when
			// open, or the opening direction, rightward when closed.
			dragging = fromEdge && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
					&& (showing ? dx < 0 : dx > 0);
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With a zero menu width the division below is impossible, so touches are refused.
		if (touchMode == TOUCHMODE_NONE || menuWidth() == 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragging = true;
			// Openness follows the finger from its down value, clamped to 0..1: for example,
			// starting at 0 and moving 450 px right with a 900 px menu gives 0.5.
			openness = Math.max(0, Math.min(1, downOpenness + (ev.getX() - downX) / menuWidth()));
			apply();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// After a drag the menu settles on whichever side of halfway it is. A tap with no
			// move, such as on the exposed content, closes it.
			slideTo(dragging ? openness > 0.5f : false);
			dragging = false;
			break;
		}
		return true;
	}
}
