/*
 * Renders one laid-out page onto a canvas in passes: first the background, then highlight
 * rectangles under the text, then each line's content by kind (text runs, images, table rows and
 * exercise boxes), and last the wave lines, note and question underlines, and their end points
 * over the text. Positions come from the PageLine fields offset by the ReadStyle margins, and
 * marks are matched to lines by block pid and character range through PageLine.covered. Bitmaps
 * shared from ReadActivity are used when present and not recycled; otherwise colours, lines and
 * circles stand in. decodeFile also serves PageLayouter for reading image sizes.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;
import com.obdera.chinalawedu.ebook.read.element.TableElement;
import com.obdera.chinalawedu.ebook.read.element.TextElement;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;

import java.util.List;

/**
 * 把一页画到位图上：背景、高亮、文字、图片、表格、练习，再画波浪线、笔记和提问的下划线及标记点
 */
class PageDrawer {

	/**
	 * 页面背景、笔记点、提问点、波浪线取阅读页解码的位图（ReadActivity.pageBackground等）；为null时以纯色和线条代替
	 */
	static void draw(Context context, Canvas canvas, PageUnit page, List<ContentBlock> blocks,
			List<MarkRecord> marks) {
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		boolean night = ReadPreference.getInstance().isNightMode();
		Bitmap background = ReadActivity.pageBackground;
		// The background bitmap is stretched over the whole canvas; the isRecycled check guards
		// this shared static bitmap.
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, null, new Rect(0, 0, w, h), null);
		} else {
			canvas.drawColor(night ? 0xff1c1c1c : 0xfff6f1e1);
		}
		int ox = ReadStyle.marginLeft();
		int oy = ReadStyle.marginTop();
		int lineHeight = ReadStyle.lineHeight();
		Paint text = ReadStyle.textPaint(context);
		// The baseline sits at 80% of the line height; for example, a 40 px line draws its text 32
		// px below the line top.
		int baseline = (int) (lineHeight * 0.8f);

		Paint highlight = ReadStyle.underlineColor();
		// Highlights get their own first pass so that the text drawn afterwards stays on top of
		// them.
		for (PageLine line : page.lines) {
			for (MarkRecord mark : marks) {
				// covered returns the character range this line shares with the mark, or null.
				// Non-highlight marks are forced to null here and are drawn in the last pass.
				int[] r = mark.type == MarkRecord.TYPE_HIGHLIGHT ? line.covered(blocks.get(line.block).pid, mark) : null;
				if (r != null) {
					// xOf turns character offsets into x positions on the line, so the rectangle
					// spans exactly the covered characters.
					canvas.drawRect(ox + line.xOf(r[0]), oy + line.top, ox + line.xOf(r[1]), oy + line.bottom, highlight);
				}
			}
		}

		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(night ? 0xff666666 : 0xff999999);
		for (PageLine line : page.lines) {
			ContentBlock block = blocks.get(line.block);
			int left = ox + line.left;
			int top = oy + line.top;
			if (line.kind == PageLine.TEXT) {
				TextElement te = (TextElement) block;
				Paint p = text;
				// A copy of the text paint is made only for bold or linked runs, which leaves the
				// paint from ReadStyle unchanged for the other lines.
				if (te.bold || te.paperId.length() > 0 || te.questionId.length() > 0) {
					p = new Paint(text);
					p.setFakeBoldText(te.bold);
					// Runs carrying a paper id or a question id are drawn as underlined text in
					// the link colour; both ids must be non-null here.
					if (te.paperId.length() > 0 || te.questionId.length() > 0) {
						p.setColor(night ? 0xff6fa8dc : 0xff2a6fb0);
						p.setUnderlineText(true);
					}
				}
				// Only this line's slice of the block text, from start to end, is drawn.
				canvas.drawText(te.text, line.start, line.end, left, top + baseline, p);
			} else if (line.kind == PageLine.IMAGE) {
				drawImage(canvas, (ImageElement) block, new Rect(left, top, ox + line.right, oy + line.bottom), text, stroke);
			} else if (line.kind == PageLine.TABLE_ROW) {
				int cols = ((TableElement) block).columnCount();
				// Cells share the line width evenly, and integer division can leave a few pixels
				// unused on the right; for example, 300 px across 4 columns gives 75 px cells.
				int cellWidth = (line.right - line.left) / cols;
				int pad = ReadStyle.lineSpacing() / 2;
				for (int c = 0; c < cols; c++) {
					int cx = left + c * cellWidth;
					canvas.drawRect(cx, top, cx + cellWidth, oy + line.bottom, stroke);
					for (int k = 0; k < line.cellLines[c].length; k++) {
						// Cell text steps down by lineHeight plus pad per line, matching the row
						// height that PageLayouter computed.
						canvas.drawText(line.cellLines[c][k], cx + pad, top + pad + k * (lineHeight + pad) + baseline, text);
					}
				}
			} else if (line.kind == PageLine.EXERCISE) {
				Paint box = new Paint(stroke);
				box.setColor(night ? 0xff6fa8dc : 0xff2a6fb0);
				// The stroke width is 2 dp but never under 2 px, because density is floored at 1.
				box.setStrokeWidth(2 * Math.max(ReadStyle.density, 1f));
				canvas.drawRoundRect(new RectF(left, top, ox + line.right, oy + line.bottom), 8, 8, box);
				int pad = ReadStyle.lineSpacing() / 2;
				for (int k = 0; k < line.textLines.length; k++) {
					canvas.drawText(line.textLines[k], left + 2 * pad, top + pad + k * (lineHeight + pad) + baseline, text);
				}
			}
		}

		// Last pass: wave, note and question marks, drawn over text lines only.
		for (PageLine line : page.lines) {
			if (line.kind != PageLine.TEXT) {
				continue;
			}
			String pid = blocks.get(line.block).pid;
			for (MarkRecord mark : marks) {
				int[] r = mark.type == MarkRecord.TYPE_HIGHLIGHT ? null : line.covered(pid, mark);
				if (r == null) {
					continue;
				}
				float x1 = ox + line.xOf(r[0]);
				float x2 = ox + line.xOf(r[1]);
				// Marks sit 2 px below the bottom of the line.
				float y = oy + line.bottom + 2;
				if (mark.type == MarkRecord.TYPE_WAVE) {
					drawWave(canvas, x1, x2, y, text.getColor());
				} else {
					Paint under = new Paint(Paint.ANTI_ALIAS_FLAG);
					under.setStyle(Paint.Style.STROKE);
					under.setStrokeWidth(Math.max(ReadStyle.density, 1f));
					// Note marks and all other non-wave marks get different colours; question
					// marks are also dashed, 6 px on and 4 px off.
					under.setColor(mark.type == MarkRecord.TYPE_NOTE ? 0xffe08a00 : 0xff2a9d5c);
					if (mark.type == MarkRecord.TYPE_FAQ) {
						under.setPathEffect(new DashPathEffect(new float[] { 6, 4 }, 0));
					}
					canvas.drawLine(x1, y, x2, y, under);
					// 标记结尾处画笔记点或提问点
					if (PageNavCache.compareIds(pid, mark.endPid) == 0 && mark.endIndex == r[1]) {
						// Only the line where the mark ends draws the point, so a mark spanning
						// several lines gets one point, centred on its end x and on the line top.
						Bitmap point = mark.type == MarkRecord.TYPE_NOTE ? ReadActivity.notePointBitmap
								: ReadActivity.questionPointBitmap;
						if (point != null && !point.isRecycled()) {
							canvas.drawBitmap(point, x2 - point.getWidth() / 2f, oy + line.top - point.getHeight() / 2f, null);
						} else {
							under.setStyle(Paint.Style.FILL);
							// Without a point bitmap, a filled circle in the underline colour
							// stands in, with a radius of 3 dp and at least 3 px.
							canvas.drawCircle(x2, oy + line.top, 3 * Math.max(ReadStyle.density, 1f), under);
						}
					}
				}
			}
		}
	}

	/**
	 * Draws a wave from x1 to x2 at y by tiling the shared wave bitmap, or by drawing a zigzag
	 * path when the bitmap is unavailable.
	 */
	private static void drawWave(Canvas canvas, float x1, float x2, float y, int color) {
		Bitmap waveLine = ReadActivity.waveLineBitmap;
		if (waveLine != null && !waveLine.isRecycled()) {
			int bw = waveLine.getWidth();
			for (float x = x1; x < x2; x += bw) {
				float right = Math.min(x + bw, x2);
				// The source width is cropped to the remaining span so that the last tile stops at
				// x2; for example, a 50 px span with 20 px tiles draws 20, 20 and 10.
				canvas.drawBitmap(waveLine, new Rect(0, 0, (int) (right - x), waveLine.getHeight()),
						new RectF(x, y, right, y + waveLine.getHeight()), null);
			}
			return;
		}
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStyle(Paint.Style.STROKE);
		p.setColor(color);
		float step = 3 * Math.max(ReadStyle.density, 1f);
		Path path = new Path();
		path.moveTo(x1, y);
		boolean up = true;
		// The zigzag alternates half a step above and below y at each step, and the path can stop
		// up to one step short of x2.
		for (float x = x1 + step; x <= x2; x += step) {
			path.lineTo(x, up ? y - step / 2 : y + step / 2);
			up = !up;
		}
		canvas.drawPath(path, p);
	}

	/**
	 * Draws a downloaded image scaled into dst, or an outlined box with a centred hint when the
	 * image is not downloaded or cannot be decoded.
	 */
	private static void drawImage(Canvas canvas, ImageElement image, Rect dst, Paint text, Paint stroke) {
		if (image.downloaded) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decodeFile(image.localPath, options);
			int sample = 1;
			// The sample size doubles while the next halving would still cover dst in both
			// directions, so the decoded image is never smaller than the target. For example,
			// 1600x1200 into 300x200 gives a sample of 2 (800x600), then 4 (400x300); 8 would give
			// 200x150, so the loop stops at 4.
			while (options.outWidth / (sample * 2) >= dst.width() && options.outHeight / (sample * 2) >= dst.height()) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = decodeFile(image.localPath, options);
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, null, dst, null);
				// The temporary bitmap is recycled right after drawing, since its pixels are
				// already copied onto the page bitmap.
				bitmap.recycle();
				return;
			}
		}
		canvas.drawRect(dst, stroke);
		Paint hint = new Paint(text);
		hint.setColor(Color.GRAY);
		String s = "点击查看图片";
		canvas.drawText(s, dst.centerX() - hint.measureText(s) / 2, dst.centerY(), hint);
	}

	/**
	 * 读图片文件（读不出时为null；只量尺寸时亦然）
	 */
	static Bitmap decodeFile(String path, BitmapFactory.Options options) {
		// A failure to open or close the file returns null. With inJustDecodeBounds the result is
		// also null, but options receives the size.
		try {
			java.io.InputStream in = new java.io.FileInputStream(path);
			try {
				return BitmapFactory.decodeStream(in, null, options);
			} finally {
				in.close();
			}
		} catch (java.io.IOException e) {
			return null;
		}
	}
}
