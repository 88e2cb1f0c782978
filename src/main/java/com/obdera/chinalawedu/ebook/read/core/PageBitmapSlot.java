/*
 * Holds the three page bitmaps the reader moves between (previous, current and next) as fixed
 * static slots. load works out which page a slot should show from the current chapter and page,
 * possibly in a neighbouring chapter. It then either adopts a bitmap passed in from another slot
 * or draws a fresh one with PageDrawer, using that slot's marks from PageNavCache. Loading slot 2
 * also records the current chapter in BookDataManager. Freshly drawn pages are registered with
 * SelectionHandleManager, and an empty slot is cleared there when no bitmap is reused.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;

import java.util.List;

/**
 * 三个页面位图槽：1 上一页，2 本页，3 下一页（可跨章）。
 * state：1 位图就绪；2 相邻页在未载入的相邻章节（htmlIndex为该章，pageIndex为0）；3 正在绘制；0 没有该页
 */
public class PageBitmapSlot {

	/**
	 * The three slots are created once; getSlot maps positions 1 to 3 onto them, and any other
	 * position throws.
	 */
	private static final PageBitmapSlot[] slots = new PageBitmapSlot[] { new PageBitmapSlot(1),
			new PageBitmapSlot(2), new PageBitmapSlot(3) };

	public int state;
	public Bitmap bitmap;
	/** 本槽所放的页 */
	public int htmlIndex = -1;
	public int pageIndex = -1;

	private final int position;

	private PageBitmapSlot(int position) {
		this.position = position;
	}

	public static PageBitmapSlot getSlot(int position) {
		return slots[position - 1];
	}

	public static void releaseAll() {
		for (PageBitmapSlot slot : slots) {
			slot.reset();
		}
	}

	/**
	 * 回收位图，清空
	 */
	public void reset() {
		// Recycling frees the bitmap's pixels at once; checking isRecycled first avoids recycling
		// twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
		state = 0;
		htmlIndex = -1;
		pageIndex = -1;
	}

	/**
	 * 按当前页(htmlIndex, pageIndex)放入本槽的页。reuse不为null时直接采用该位图（由相邻槽移来），
	 * 否则画到新位图上；原位图不回收，它可能已交给相邻槽
	 */
	public void load(Context context, int currentHtml, int currentPage, Bitmap reuse) {
		List<BookChapter> chapters = BookDataManager.getInstance().getChapters();
		int html = -1;
		int page = -1;
		int newState = 0;
		// If the current page is not ready, no branch runs and the slot ends with state 0 and
		// indices of -1.
		if (BookDataManager.isPageReady(context, currentHtml, currentPage)) {
			int count = chapters.get(currentHtml).pages.size();
			// count is the number of pages in the current chapter, read before the branches that
			// use it.
			if (position == 2) {
				BookDataManager.getInstance().setChapterIndex(currentHtml);
				html = currentHtml;
				page = currentPage;
				newState = 1;
			} else if (position == 1 && currentPage > 0) {
				html = currentHtml;
				page = currentPage - 1;
				newState = 1;
			} else if (position == 1 && currentHtml > 0) {
				List<PageUnit> pages = chapters.get(currentHtml - 1).pages;
				html = currentHtml - 1;
				page = pages != null && !pages.isEmpty() ? pages.size() - 1 : 0;
				newState = pages != null && !pages.isEmpty() ? 1 : 2;
			} else if (position == 3 && currentPage < count - 1) {
				html = currentHtml;
				page = currentPage + 1;
				newState = 1;
			} else if (position == 3 && currentHtml < chapters.size() - 1) {
				List<PageUnit> pages = chapters.get(currentHtml + 1).pages;
				html = currentHtml + 1;
				page = 0;
				newState = pages != null && !pages.isEmpty() ? 1 : 2;
			}
		}
		htmlIndex = html;
		pageIndex = page;
		// For a missing or not yet paginated neighbour, the bitmap field is dropped without being
		// recycled, because it may now belong to another slot.
		if (newState != 1) {
			state = newState;
			bitmap = null;
			if (reuse == null) {
				SelectionHandleManager.clearPage(position);
			}
			return;
		}
		// A reused bitmap is adopted as it is; this path does no redraw and no selection-handle
		// update.
		if (reuse != null && !reuse.isRecycled()) {
			bitmap = reuse;
			state = 1;
			return;
		}
		// State 3 marks the slot as drawing while PageDrawer runs.
		state = 3;
		BookChapter chapter = chapters.get(html);
		PageUnit unit = chapter.pages.get(page);
		// Each side is clamped to at least 1 px because createBitmap rejects zero sizes; RGB_565
		// has no alpha channel and uses two bytes per pixel.
		Bitmap b = Bitmap.createBitmap(Math.max(ReadStyle.screenWidth, 1), Math.max(ReadStyle.screenHeight, 1),
				Bitmap.Config.RGB_565);
		PageDrawer.draw(context, new Canvas(b), unit, chapter.blockList, PageNavCache.get(position).marks);
		bitmap = b;
		state = 1;
		SelectionHandleManager.setPage(position, unit);
	}
}
