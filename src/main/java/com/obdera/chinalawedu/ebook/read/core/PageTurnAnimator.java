/*
 * Draws a page-curl turn from two page bitmaps. setBitmaps supplies the turning and the underlying
 * page, setStartPoint fixes the direction and which corner lifts, handleTouch follows the finger
 * and on release starts the Scroller toward the screen edge, and draw renders the current touch
 * point. The page rectangle is split by the fold line into a flat part, drawn from the moving
 * bitmap, and a lifted part that is reflected across the fold and tinted with a translucent back
 * colour. A stroke along the fold serves as shadow.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * 卷页动画：翻动的页以页角折起，折线为页角与触点连线的中垂线；折起部分以镜像显示纸背，其下露出底页。
 * 下一页时触点即页角位置；上一页时上一页从左侧卷回，页角位置为2x-屏宽。
 * 抬手后scroller把触点移向±屏宽，由ReadView.computeScroll推动并在结束时翻页
 */
public class PageTurnAnimator {

	public Scroller scroller;
	public PointF touchPoint = new PointF();

	private Bitmap moving;
	private Bitmap under;
	/** >0 上一页，<0 下一页 */
	private int direction;
	/** 页角在下方 */
	private boolean bottomCorner = true;

	private final Paint backPaint = new Paint();
	private final Paint shadowPaint = new Paint();

	public PageTurnAnimator(Context context) {
		scroller = new Scroller(context);
		backPaint.setColor(0xccf2efe6);
		shadowPaint.setColor(0x33000000);
		shadowPaint.setStyle(Paint.Style.STROKE);
		shadowPaint.setStrokeWidth(6);
	}

	/**
	 * @param moving 翻动的页（下一页时为本页，上一页时为上一页）
	 * @param under  其下的页
	 */
	public void setBitmaps(Bitmap moving, Bitmap under) {
		this.moving = moving;
		this.under = under;
	}

	public void setStartPoint(float x, float y, int scrollOffset) {
		direction = scrollOffset;
		// Touching the lower half folds the bottom-right corner and the upper half folds the
		// top-right corner; draw and the release target both depend on this choice.
		bottomCorner = y > ReadStyle.screenHeight / 2;
		touchPoint.set(x, y);
	}

	public void handleTouch(View view, MotionEvent event, int scrollOffset) {
		direction = scrollOffset;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchPoint.set(event.getX(), event.getY());
			view.postInvalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int width = ReadStyle.screenWidth;
			int x = (int) event.getX();
			int y = (int) event.getY();
			int cornerY = bottomCorner ? ReadStyle.screenHeight : 0;
			int finalX = scrollOffset < 0 ? -width : width;
			// The y target stops one pixel inside the corner's edge: height minus 1 for a bottom
			// corner and 1 for a top corner.
			scroller.startScroll(x, y, finalX - x, (cornerY == 0 ? 1 : cornerY - 1) - y, 500);
			view.postInvalidate();
		}
	}

	public void stopAnimation() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
	}

	public void draw(Canvas canvas) {
		if (moving == null || under == null || moving.isRecycled() || under.isRecycled()) {
			return;
		}
		float w = ReadStyle.screenWidth;
		float h = ReadStyle.screenHeight;
		float cx = w;
		float cy = bottomCorner ? h : 0;
		// For a previous-page turn the corner sits at 2x - width, e.g. width 1080 and touch x 540
		// put it at 0.
		float tx = direction > 0 ? 2 * touchPoint.x - w : touchPoint.x;
		float ty = touchPoint.y;
		canvas.drawBitmap(under, 0, 0, null);
		float dx = cx - tx;
		float dy = cy - ty;
		// When the corner is within one pixel of its rest position nothing is folded, and the
		// moving page is drawn whole over the under page.
		if (dx * dx + dy * dy < 1) {
			canvas.drawBitmap(moving, 0, 0, null);
			return;
		}
		// 折线：过中点M、垂直于(C - T)；点P在页角一侧当且仅当(P - M)·(C - T) > 0
		float mx = (cx + tx) / 2;
		float my = (cy + ty) / 2;
		float[] rect = new float[] { 0, 0, w, 0, w, h, 0, h };
		Path flat = clip(rect, mx, my, -dx, -dy);
		Path lifted = clip(rect, mx, my, dx, dy);

		canvas.save();
		canvas.clipPath(flat);
		canvas.drawBitmap(moving, 0, 0, null);
		canvas.restore();

		// 折起部分：沿折线镜像
		float deg = (float) Math.toDegrees(Math.atan2(dx, -dy));
		Matrix mirror = new Matrix();
		mirror.setTranslate(-mx, -my);
		mirror.postRotate(-deg);
		mirror.postScale(1, -1);
		mirror.postRotate(deg);
		mirror.postTranslate(mx, my);
		Path back = new Path();
		lifted.transform(mirror, back);
		canvas.save();
		canvas.clipPath(back);
		canvas.concat(mirror);
		canvas.drawBitmap(moving, 0, 0, null);
		canvas.restore();
		canvas.save();
		canvas.clipPath(back);
		canvas.drawPaint(backPaint);
		canvas.restore();
		// 折线处的阴影
		float len = (float) Math.hypot(dx, dy);
		// The line extends w + h to each side of M along the fold, which is long enough to cross
		// the whole screen.
		float ux = -dy / len * (w + h);
		float uy = dx / len * (w + h);
		canvas.drawLine(mx - ux, my - uy, mx + ux, my + uy, shadowPaint);
	}

	/**
	 * 多边形与半平面{P : (P - M)·n > 0}的交
	 */
	private static Path clip(float[] poly, float mx, float my, float nx, float ny) {
		Path path = new Path();
		int n = poly.length / 2;
		boolean started = false;
		for (int i = 0; i < n; i++) {
			float ax = poly[2 * i];
			float ay = poly[2 * i + 1];
			float bx = poly[2 * ((i + 1) % n)];
			float by = poly[2 * ((i + 1) % n) + 1];
			float da = (ax - mx) * nx + (ay - my) * ny;
			float db = (bx - mx) * nx + (by - my) * ny;
			if (da > 0) {
				started = add(path, started, ax, ay);
			}
			if ((da > 0) != (db > 0)) {
				// t is the crossing point found from the signed distances da and db; a vertex
				// exactly on the boundary counts as outside.
				float t = da / (da - db);
				started = add(path, started, ax + t * (bx - ax), ay + t * (by - ay));
			}
		}
		path.close();
		return path;
	}

	private static boolean add(Path path, boolean started, float x, float y) {
		if (started) {
			path.lineTo(x, y);
		} else {
			path.moveTo(x, y);
		}
		return true;
	}
}
