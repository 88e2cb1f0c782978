/*
 * Draws one reading mark or note as text that wraps one character at a time inside the view, using
 * the reader's shared text paint and line sizes from ReadStyle. setSign stores the record and
 * invalidates, so onDraw lays the text out again from scratch on every pass. A note draws only its
 * singleLine. Any other record draws firstLine, secondLine and thirdLine as one continuous flow,
 * and only the middle part gets a highlight box or a tiled wave bitmap, depending on its style.
 * Text that runs past the bottom of the view is not drawn.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;

@SuppressLint("NewApi")
public class SignShowView extends View {

	/**
	 * The record to show; while it is null, onDraw paints nothing of its own.
	 */
	ReadNote sign;
	/**
	 * Both paddings are pixels scaled by screen density: with density 2, topPadding is 10 and
	 * sidePadding is 20.
	 */
	int topPadding = (int) (5 * ReadStyle.density);
	int sidePadding = (int) (10 * ReadStyle.density);

	Context context;

	public SignShowView(Context context) {
		super(context);
		this.context = context;
		// On API level 11 and later the view draws into a software layer instead of a hardware
		// one; each constructor repeats this check.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public SignShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public SignShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setSign(ReadNote sign) {
		this.sign = sign;
		// Asks for a redraw so the new record appears; no layout is kept between draws.
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The mark is painted before super.onDraw, so anything View draws itself lands on top of
		// it.
		drawSign(canvas);
		super.onDraw(canvas);
	}

	private void drawSign(Canvas canvas) {
		if (this.sign != null) {
			Paint paint = ReadStyle.textPaint(context);
			// width is the pen's x position and height is the baseline y; the first baseline sits
			// one line height below topPadding.
			float width = sidePadding;
			float height = topPadding + ReadStyle.lineHeight();

			if (sign.style == MarkRecord.TYPE_NOTE) {
				float[] widths = new float[sign.singleLine.length()];
				paint.getTextWidths(sign.singleLine, widths);
				for (int i = 0; i < widths.length; i++) {
					// A character is placed only if it ends strictly before the right padding.
					// With getWidth 300, sidePadding 10, the pen at 285 and a glyph 8 wide, 293 is
					// not below 290, so the glyph wraps to a new line.
					if (width + widths[i] < getWidth() - sidePadding) {
						canvas.drawText(sign.singleLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					} else {
						// After a wrap the baseline drops by one line height plus the line
						// spacing, and drawing stops once that baseline plus topPadding passes the
						// view height. A glyph wider than a whole line is still drawn after the
						// wrap, because the width is not checked again.
						width = sidePadding;
						height = height + ReadStyle.lineHeight()
								+ ReadStyle.lineSpacing();
						if (height + topPadding > getHeight()) {
							break;
						}
						canvas.drawText(sign.singleLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					}
				}
			} else {
				float[] widths = new float[sign.firstLine.length()];
				paint.getTextWidths(sign.firstLine, widths);
				for (int i = 0; i < widths.length; i++) {
					if (width + widths[i] < getWidth() - sidePadding) {
						canvas.drawText(sign.firstLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					} else {
						width = sidePadding;
						height = height + ReadStyle.lineHeight()
								+ ReadStyle.lineSpacing();
						if (height + topPadding > getHeight()) {
							// Returning here also skips secondLine and thirdLine, because they
							// continue from the same pen position.
							return;
						}
						canvas.drawText(sign.firstLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					}
				}
				// secondLine starts wherever firstLine left the pen, so the marked text can begin
				// partway along a line.
				widths = new float[sign.secondLine.length()];
				paint.getTextWidths(sign.secondLine, widths);
				// src lives across all characters of secondLine. Its left edge holds how far into
				// the wave bitmap the previous character ended, so the pattern runs on instead of
				// restarting at each glyph.
				Rect src = new Rect(0, 0,
						ReadActivity.waveLineBitmap.getWidth(),
						ReadActivity.waveLineBitmap.getHeight());
				// Gap between the baseline and the wave: lineHeight/20 plus 4 density-scaled
				// pixels, e.g. 2 + 8 = 10 with lineHeight 40 and density 2.
				int waveTopPadding = ReadStyle.lineHeight() / 20
						+ (int) (4 * ReadStyle.density);
				for (int i = 0; i < widths.length; i++) {
					if (width + widths[i] < getWidth() - sidePadding) {
						canvas.drawText(sign.secondLine, i, i + 1, width,
								height, paint);

						if (sign.style == MarkRecord.TYPE_HIGHLIGHT) {
							// The highlight box runs from one line height above the baseline to 4
							// pixels below it, and is as wide as the glyph.
							canvas.drawRect((int) width,
									(int) (height - ReadStyle.lineHeight() + 4),
									(int) (width + widths[i]),
									(int) height + 4,
									ReadStyle.underlineColor());
						} else if (sign.style == MarkRecord.TYPE_WAVE) {
							// tile the wave-line bitmap under the character,
							// carrying the bitmap offset over to the next one
							src.right = ReadActivity.waveLineBitmap.getWidth();
							Rect dst = new Rect();
							dst.left = (int) width;
							dst.right = (int) (width + widths[i]);
							dst.top = (int) (height + waveTopPadding);
							// dst is exactly src.bottom tall, so the bitmap keeps its own pixel
							// height.
							dst.bottom = (int) (height + waveTopPadding + src.bottom);
							// Worked case with a 10-pixel-wide bitmap and 4-pixel glyphs. From
							// src.left 0, the first glyph draws columns 0 to 4 and leaves src.left
							// at 4, and the next draws 4 to 8. A third draws 8 to 10, resets
							// src.left to 0, then draws 0 to 2 and leaves src.left at 2.
							while (dst.left < dst.right) {
								if (src.right - src.left > dst.right
										- dst.left) {
									src.right = src.left + dst.right - dst.left;
									canvas.drawBitmap(
											ReadActivity.waveLineBitmap, src,
											dst, null);
									src.left = src.left + dst.right - dst.left;
									break;
								}
								dst.right = dst.left + src.right - src.left;
								canvas.drawBitmap(ReadActivity.waveLineBitmap,
										src, dst, null);
								dst.right = (int) (width + widths[i]);
								dst.left = dst.left + src.right - src.left;
								src.left = 0;
							}
						}

						width += widths[i];
					} else {
						width = sidePadding;
						height = height + ReadStyle.lineHeight()
								+ ReadStyle.lineSpacing();
						if (height + topPadding > getHeight()) {
							return;
						}
						// A wrapped character gets the same highlight or wave as one drawn in
						// place.
						canvas.drawText(sign.secondLine, i, i + 1, width,
								height, paint);
						if (sign.style == MarkRecord.TYPE_HIGHLIGHT) {
							canvas.drawRect((int) width,
									(int) (height - ReadStyle.lineHeight() + 4),
									(int) (width + widths[i]),
									(int) height + 4,
									ReadStyle.underlineColor());
						} else if (sign.style == MarkRecord.TYPE_WAVE) {
							src.right = ReadActivity.waveLineBitmap.getWidth();
							Rect dst = new Rect();
							dst.left = (int) width;
							dst.right = (int) (width + widths[i]);
							dst.top = (int) (height + waveTopPadding);
							dst.bottom = (int) (height + waveTopPadding + src.bottom);
							while (dst.left < dst.right) {
								if (src.right - src.left > dst.right
										- dst.left) {
									src.right = src.left + dst.right - dst.left;
									canvas.drawBitmap(
											ReadActivity.waveLineBitmap, src,
											dst, null);
									src.left = src.left + dst.right - dst.left;
									break;
								}
								dst.right = dst.left + src.right - src.left;
								canvas.drawBitmap(ReadActivity.waveLineBitmap,
										src, dst, null);
								dst.right = (int) (width + widths[i]);
								dst.left = dst.left + src.right - src.left;
								src.left = 0;
							}
						}
						width += widths[i];
					}
				}
				// thirdLine is plain text after the mark; it ends with break rather than return
				// because nothing is drawn after it.
				widths = new float[sign.thirdLine.length()];
				paint.getTextWidths(sign.thirdLine, widths);
				for (int i = 0; i < widths.length; i++) {
					if (width + widths[i] < getWidth() - sidePadding) {
						canvas.drawText(sign.thirdLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					} else {
						width = sidePadding;
						height = height + ReadStyle.lineHeight()
								+ ReadStyle.lineSpacing();
						if (height + topPadding > getHeight()) {
							break;
						}
						canvas.drawText(sign.thirdLine, i, i + 1, width,
								height, paint);
						width += widths[i];
					}
				}
			}
		}
	}
}
