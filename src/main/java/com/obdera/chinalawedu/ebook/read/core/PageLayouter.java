/*
 * Splits a chapter's content blocks into pages of PageLine records, measuring text with the
 * ReadStyle paint and filling each page from top to bottom up to the page height. A y cursor
 * tracks the height already used. A new PageUnit starts when the next text line, table row or
 * whole image or exercise box would overflow a page that already has content, and it records the
 * block index and offset where it begins. Text is wrapped character by character, keeping
 * per-character x offsets for drawing marks later; table cells are wrapped one by one.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Paint;

import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.ExerciseElement;
import com.obdera.chinalawedu.ebook.read.element.ImageElement;
import com.obdera.chinalawedu.ebook.read.element.TableElement;
import com.obdera.chinalawedu.ebook.read.element.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页：用ReadStyle的画笔量字，按版心宽高把章节的块排成行、分成页。
 * 文字按字折行，可跨页；图片和练习不拆开；表格按行跨页
 */
public class PageLayouter {

	public static List<PageUnit> paginate(Context context, List<ContentBlock> blocks, int htmlIndex) {
		Paint paint = ReadStyle.textPaint(context);
		int width = ReadStyle.pageWidth();
		int height = ReadStyle.pageHeight();
		int lineHeight = ReadStyle.lineHeight();
		int lineSpacing = ReadStyle.lineSpacing();
		int paragraph = ReadStyle.paragraphSpacing();
		// pad, half the line spacing, is the inner margin for table cells and exercise boxes;
		// PageDrawer derives the same value.
		int pad = lineSpacing / 2;

		List<PageUnit> pages = new ArrayList<PageUnit>();
		PageUnit page = null;
		int y = 0;
		for (int i = 0; i < blocks.size(); i++) {
			ContentBlock block = blocks.get(i);
			if (block instanceof TextElement) {
				TextElement te = (TextElement) block;
				paint.setFakeBoldText(te.bold);
				float[] widths = widths(paint, te.text);
				for (int[] range : wrap(te.text, widths, width)) {
					// The non-empty check lets an item taller than the page sit alone on a page,
					// instead of opening empty pages endlessly.
					if (page == null || (y + lineHeight > height && !page.lines.isEmpty())) {
						// The page records this block and the line's first character as its start.
						page = newPage(pages, htmlIndex, i, range[0]);
						y = 0;
					}
					PageLine line = new PageLine(PageLine.TEXT, i, range[0], range[1]);
					// xs holds cumulative widths, one entry more than the characters, with xs[0] =
					// 0 and the last entry equal to the line width; for example, widths 10, 12 and
					// 10 give xs 0, 10, 22 and 32.
					line.xs = new float[range[1] - range[0] + 1];
					for (int k = range[0]; k < range[1]; k++) {
						line.xs[k - range[0] + 1] = line.xs[k - range[0]] + widths[k];
					}
					place(page, line, 0, y, (int) Math.ceil(line.xs[line.xs.length - 1]), lineHeight);
					// Line spacing follows each line, and paragraph spacing follows the block;
					// overflow is only tested when the next item is placed.
					y += lineHeight + lineSpacing;
				}
				// Bold is cleared so that later tables and exercises, which never set it, measure
				// at normal weight.
				paint.setFakeBoldText(false);
				y += paragraph;
			} else if (block instanceof TableElement) {
				TableElement table = (TableElement) block;
				int cols = table.columnCount();
				// Columns get equal integer widths; for example, 320 px over 3 columns gives 106
				// px cells and a 318 px row. columnCount must be positive.
				int cellWidth = width / cols;
				for (int r = 0; r < table.rows.size(); r++) {
					String[] row = table.rows.get(r);
					String[][] cellLines = new String[cols][];
					int maxLines = 1;
					for (int c = 0; c < cols; c++) {
						// Short rows are padded with empty cells, which wrap to no lines; maxLines
						// starting at 1 keeps each row at least one line tall.
						String s = c < row.length ? row[c] : "";
						List<int[]> ranges = wrap(s, widths(paint, s), cellWidth - 2 * pad);
						cellLines[c] = new String[ranges.size()];
						for (int k = 0; k < ranges.size(); k++) {
							cellLines[c][k] = s.substring(ranges.get(k)[0], ranges.get(k)[1]);
						}
						maxLines = Math.max(maxLines, ranges.size());
					}
					// The row height fits the tallest cell; for example, 3 lines with lineHeight
					// 40 and pad 5 gives 3 * 45 + 5 = 140.
					int rowHeight = maxLines * (lineHeight + pad) + pad;
					if (page == null || (y + rowHeight > height && !page.lines.isEmpty())) {
						// For tables, the page offset is the row index, not a character index.
						page = newPage(pages, htmlIndex, i, r);
						y = 0;
					}
					PageLine line = new PageLine(PageLine.TABLE_ROW, i, r, r + 1);
					line.cellLines = cellLines;
					place(page, line, 0, y, cellWidth * cols, rowHeight);
					y += rowHeight;
				}
				y += paragraph;
			} else {
				PageLine line;
				int w;
				int h;
				if (block instanceof ImageElement) {
					ImageElement image = (ImageElement) block;
					int[] size = imageSize(image, width, height);
					w = size[0];
					h = size[1];
					line = new PageLine(PageLine.IMAGE, i, 0, 1);
				} else {
					ExerciseElement exercise = (ExerciseElement) block;
					String s = "练习：" + (exercise.title == null ? "" : exercise.title);
					List<int[]> ranges = wrap(s, widths(paint, s), width - 4 * pad);
					line = new PageLine(PageLine.EXERCISE, i, 0, 1);
					line.textLines = new String[ranges.size()];
					for (int k = 0; k < ranges.size(); k++) {
						line.textLines[k] = s.substring(ranges.get(k)[0], ranges.get(k)[1]);
					}
					w = width;
					// The box height is the wrapped lines plus 3 pads, capped at the page height
					// so the box itself fits on one page.
					h = Math.min(height, Math.max(1, ranges.size()) * (lineHeight + pad) + 3 * pad);
				}
				if (page == null || (y + h > height && !page.lines.isEmpty())) {
					page = newPage(pages, htmlIndex, i, 0);
					y = 0;
				}
				// Images are centred horizontally; exercise boxes take the full width and so start
				// at 0.
				place(page, line, (width - w) / 2, y, w, h);
				y += h + paragraph;
			}
		}
		return pages;
	}

	private static PageUnit newPage(List<PageUnit> pages, int htmlIndex, int block, int offset) {
		PageUnit page = new PageUnit(htmlIndex, block, offset);
		pages.add(page);
		return page;
	}

	private static void place(PageUnit page, PageLine line, int left, int top, int w, int h) {
		line.left = left;
		line.top = top;
		line.right = left + w;
		line.bottom = top + h;
		page.lines.add(line);
	}

	static float[] widths(Paint paint, String s) {
		float[] widths = new float[s.length()];
		if (s.length() > 0) {
			// getTextWidths is skipped for an empty string, leaving a zero-length array.
			paint.getTextWidths(s, widths);
		}
		return widths;
	}

	/**
	 * 按宽度逐字折行，一行至少一个字；句读等标点不放在行首，挂在上一行末尾
	 */
	static List<int[]> wrap(String text, float[] widths, float maxWidth) {
		List<int[]> ranges = new ArrayList<int[]>();
		int pos = 0;
		int to = text.length();
		while (pos < to) {
			float x = 0;
			int j = pos;
			// Greedy fill: characters are added while the running width stays within maxWidth.
			while (j < to && x + widths[j] <= maxWidth) {
				x += widths[j];
				j++;
			}
			// A single character wider than maxWidth still gets a line of its own, so the loop
			// always advances.
			if (j == pos) {
				j = pos + 1;
			} else if (j < to && "，。、；：！？）》」』,.;:!?)".indexOf(text.charAt(j)) >= 0) {
				j++;
			}
			ranges.add(new int[] { pos, j });
			pos = j;
		}
		return ranges;
	}

	/**
	 * 图片显示尺寸：按原图（像素当作dp）缩到版心内；未下载时为半版高的占位框
	 */
	private static int[] imageSize(ImageElement image, int width, int height) {
		int w = 0;
		int h = 0;
		if (image.downloaded) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			PageDrawer.decodeFile(image.localPath, options);
			// The pixel size is multiplied by density as if pixels were dp; a density of 0 falls
			// back to 1.
			float d = ReadStyle.density > 0 ? ReadStyle.density : 1f;
			w = (int) (options.outWidth * d);
			h = (int) (options.outHeight * d);
		}
		// An image that is not downloaded, or whose size is unreadable, gets a full-width box half
		// as tall; for example, 320 wide gives 320x160.
		if (w <= 0 || h <= 0) {
			return new int[] { width, width / 2 };
		}
		// The image is fitted to the width first and then to the height, keeping the aspect ratio
		// with integer maths. For example, 640x960 into 320x400 becomes 320x480 after the width
		// step and 266x400 after the height step.
		if (w > width) {
			h = h * width / w;
			w = width;
		}
		if (h > height) {
			w = w * height / h;
			h = height;
		}
		// Integer division can drive a side to 0, so both sides are floored at 1.
		return new int[] { Math.max(w, 1), Math.max(h, 1) };
	}
}
