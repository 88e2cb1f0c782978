/*
 * Tracks a text selection on the current page (slot 2 of three page slots filled by setPage) and
 * answers taps. startSelection makes a selection from a long press, moveHandle drags either end,
 * and updateBounds turns the line and character range into the screen corners used by hitTest and
 * draw. createMark turns the selection into a MarkRecord. Setting a different page object in slot
 * 2 clears the selection. findElementsAt reports the image, exercise, paper or question id and
 * mark ids under a tap. Page coordinates are offset by the left and top margins to give screen
 * coordinates.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.element.ContentBlock;
import com.obdera.chinalawedu.ebook.read.element.TextElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本页的文字选择及点击检测。三页（1 上一页，2 本页，3 下一页）的排版随页面位图槽移动，选择只在本页。
 * startX/startY为选区首字左上角，endX/endY为末字右下角（屏幕坐标）
 */
public class SelectionHandleManager {

	private static SelectionHandleManager instance;
	/**
	 * Array index i-1 holds the page for position i; only index 1 (position 2) is used for
	 * selection and hit tests.
	 */
	private static final PageUnit[] pages = new PageUnit[3];

	public int startX;
	public int endX;
	public int startY;
	public int endY;

	/** 选区：本页行下标及字符下标，end不含；startLine为-1时无选区 */
	private int startLine = -1;
	private int startChar;
	private int endLine;
	private int endChar;

	public static synchronized SelectionHandleManager getInstance() {
		if (instance == null) {
			instance = new SelectionHandleManager();
		}
		return instance;
	}

	public static void releaseAll() {
		pages[0] = null;
		pages[1] = null;
		pages[2] = null;
		getInstance().clearSelection();
	}

	public static void setPage(int position, PageUnit page) {
		// Only a change of the current page clears the selection; setting the same page again
		// keeps it.
		if (position == 2 && pages[1] != page) {
			getInstance().clearSelection();
		}
		pages[position - 1] = page;
	}

	public static PageUnit getPage(int position) {
		return pages[position - 1];
	}

	public static void clearPage(int position) {
		setPage(position, null);
	}

	private static List<ContentBlock> blocks(PageUnit page) {
		List<BookChapter> chapters = BookDataManager.getInstance().getChapters();
		if (page == null || page.htmlIndex < 0 || page.htmlIndex >= chapters.size()) {
			return null;
		}
		return chapters.get(page.htmlIndex).blockList;
	}

	public boolean hasSelection() {
		return startLine >= 0 && pages[1] != null;
	}

	public void clearSelection() {
		startLine = -1;
	}

	/**
	 * 长按：选中按住的字到本行中下一个标点（含）为止
	 */
	public void startSelection(int x, int y) {
		PageUnit page = pages[1];
		List<ContentBlock> blocks = blocks(page);
		int li = lineAt(page, y, false);
		if (blocks == null || li < 0) {
			return;
		}
		PageLine line = page.lines.get(li);
		// x is shifted into text-area coordinates before the line is asked for a character.
		int c = line.charAt(x - ReadStyle.marginLeft());
		String text = ((TextElement) blocks.get(line.block)).text;
		int e = c + 1;
		// Grows the selection one character at a time until the last included character is a
		// listed punctuation mark or the line ends. For example, tapping 'a' in "ab,c" selects
		// "ab,".
		while (e < line.end && "，。；：！？、,.;:!?".indexOf(text.charAt(e - 1)) < 0) {
			e++;
		}
		startLine = li;
		startChar = c;
		endLine = li;
		endChar = e;
		updateBounds();
	}

	/**
	 * @return 1 起点手柄，2 终点手柄，3 选区内，0 其他
	 */
	public int hitTest(int x, int y) {
		if (!hasSelection()) {
			return 0;
		}
		// The handle hit radius is 24 dp, with density taken as at least 1. The start handle's
		// zone lies mostly above startY and the end handle's mostly below endY, matching where
		// draw places the handle bitmaps.
		int r = (int) (24 * Math.max(ReadStyle.density, 1f));
		if (Math.abs(x - startX) < r && y > startY - 2 * r && y < startY + r / 2) {
			return 1;
		}
		if (Math.abs(x - endX) < r && y > endY - r / 2 && y < endY + 2 * r) {
			return 2;
		}
		if (y >= startY && y <= endY) {
			return 3;
		}
		return 0;
	}

	/**
	 * 把手柄移到(x, y)处的字；起点不越过终点
	 */
	public void moveHandle(int handle, int x, int y) {
		PageUnit page = pages[1];
		// Uses the nearest text line, so dragging into a gap or past the last line still lands on
		// text.
		int li = lineAt(page, y, true);
		if (!hasSelection() || li < 0) {
			return;
		}
		PageLine line = page.lines.get(li);
		int c = line.charAt(x - ReadStyle.marginLeft());
		if (handle == 1) {
			// The start handle cannot pass the end: it is pinned to the last selected character,
			// which keeps at least one character selected.
			if (li > endLine || (li == endLine && c >= endChar)) {
				li = endLine;
				c = endChar - 1;
			}
			startLine = li;
			startChar = c;
		} else if (handle == 2) {
			if (li < startLine || (li == startLine && c < startChar)) {
				li = startLine;
				c = startChar;
			}
			endLine = li;
			// endChar is exclusive, so the character under the finger is included.
			endChar = c + 1;
		}
		updateBounds();
	}

	private void updateBounds() {
		PageUnit page = pages[1];
		int ox = ReadStyle.marginLeft();
		int oy = ReadStyle.marginTop();
		PageLine first = page.lines.get(startLine);
		PageLine last = page.lines.get(endLine);
		startX = (int) (ox + first.xOf(startChar));
		startY = oy + first.top;
		endX = (int) (ox + last.xOf(endChar));
		endY = oy + last.bottom;
	}

	/**
	 * 本页y处的文字行；nearest为true时取最近的文字行
	 */
	private static int lineAt(PageUnit page, int y, boolean nearest) {
		if (page == null) {
			return -1;
		}
		int oy = ReadStyle.marginTop();
		// Each text line's hit band is widened by half the line spacing above and below, so taps
		// between lines still hit a line.
		int half = ReadStyle.lineSpacing() / 2;
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < page.lines.size(); i++) {
			PageLine line = page.lines.get(i);
			if (line.kind != PageLine.TEXT) {
				continue;
			}
			int top = oy + line.top - half;
			int bottom = oy + line.bottom + half;
			if (y >= top && y < bottom) {
				return i;
			}
			// This is the distance to the nearer band edge; it is only used to pick a line when
			// nearest is true.
			int d = Math.min(Math.abs(y - top), Math.abs(y - bottom));
			if (nearest && d < bestDistance) {
				best = i;
				bestDistance = d;
			}
		}
		return best;
	}

	/**
	 * 画选区和两个手柄
	 */
	public void draw(Canvas canvas, Bitmap top, Bitmap bottom) {
		if (!hasSelection()) {
			return;
		}
		PageUnit page = pages[1];
		int ox = ReadStyle.marginLeft();
		int oy = ReadStyle.marginTop();
		Paint paint = new Paint();
		paint.setColor(0x553d8ee6);
		for (int i = startLine; i <= endLine; i++) {
			PageLine line = page.lines.get(i);
			if (line.kind != PageLine.TEXT) {
				continue;
			}
			// Middle lines are highlighted in full; the first and last lines are cut at startChar
			// and endChar.
			int from = i == startLine ? startChar : line.start;
			int to = i == endLine ? endChar : line.end;
			canvas.drawRect(ox + line.xOf(from), oy + line.top, ox + line.xOf(to), oy + line.bottom, paint);
		}
		if (top != null && !top.isRecycled()) {
			canvas.drawBitmap(top, startX - top.getWidth() / 2f, startY - top.getHeight(), null);
		}
		if (bottom != null && !bottom.isRecycled()) {
			canvas.drawBitmap(bottom, endX - bottom.getWidth() / 2f, endY, null);
		}
	}

	/**
	 * 本页(x, y)处的内容：5 图片（ImageElement），6 试卷编号，7 试题编号，9 练习（ExerciseElement），
	 * 4/3/2/8 该处笔记/高亮/波浪线/提问标记的键（标记编号以";"相连）
	 */
	public Map<Integer, Object> findElementsAt(Context context, int x, int y) {
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		PageUnit page = pages[1];
		List<ContentBlock> blocks = blocks(page);
		if (blocks == null) {
			return map;
		}
		int px = x - ReadStyle.marginLeft();
		int py = y - ReadStyle.marginTop();
		for (PageLine line : page.lines) {
			// Takes the first line whose box, extended downward by half the line spacing, contains
			// the point; the loop stops after that line.
			if (py < line.top || py >= line.bottom + ReadStyle.lineSpacing() / 2 || px < line.left || px >= line.right) {
				continue;
			}
			ContentBlock block = blocks.get(line.block);
			if (line.kind == PageLine.IMAGE) {
				map.put(5, block);
			} else if (line.kind == PageLine.EXERCISE) {
				map.put(9, block);
			} else if (line.kind == PageLine.TEXT) {
				TextElement te = (TextElement) block;
				// A paper id wins over a question id when a block has both.
				if (te.paperId.length() > 0) {
					map.put(6, te.paperId);
				} else if (te.questionId.length() > 0) {
					map.put(7, te.questionId);
				}
				int c = line.charAt(px);
				for (MarkRecord mark : PageNavCache.getInstance().marks) {
					int[] r = line.covered(block.pid, mark);
					if (r != null && c >= r[0] && c < r[1]) {
						// Marks of the same type under the point are joined, e.g. ids 3 and 7 give
						// "3;7;".
						String keys = map.get(mark.type) instanceof String ? (String) map.get(mark.type) : "";
						map.put(mark.type, keys + mark.id + ";");
					}
				}
			}
			break;
		}
		return map;
	}

	/**
	 * 由选区生成标记（未存储）；无选区时为null
	 */
	public MarkRecord createMark(String uid, int type) {
		if (!hasSelection()) {
			return null;
		}
		PageUnit page = pages[1];
		List<ContentBlock> blocks = blocks(page);
		if (blocks == null) {
			return null;
		}
		PageLine first = page.lines.get(startLine);
		PageLine last = page.lines.get(endLine);
		StringBuilder text = new StringBuilder();
		int block = -1;
		for (int i = startLine; i <= endLine; i++) {
			PageLine line = page.lines.get(i);
			if (line.kind != PageLine.TEXT) {
				continue;
			}
			// A newline separates text from different blocks; non-text lines in between are
			// skipped.
			if (block >= 0 && line.block != block) {
				text.append('\n');
			}
			block = line.block;
			int from = i == startLine ? startChar : line.start;
			int to = i == endLine ? endChar : line.end;
			text.append(((TextElement) blocks.get(line.block)).text, from, to);
		}
		MarkRecord mark = new MarkRecord();
		mark.userId = uid;
		mark.bookId = BookDataManager.getInstance().bookId;
		mark.htmlIndex = page.htmlIndex;
		mark.type = type;
		mark.startPid = blocks.get(first.block).pid;
		// The start and end indexes are character offsets within the first and last block's text,
		// paired with those blocks' ids.
		mark.startIndex = startChar;
		mark.endPid = blocks.get(last.block).pid;
		mark.endIndex = endChar;
		mark.selectedText = text.toString();
		return mark;
	}
}
