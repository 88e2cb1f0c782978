/*
 * Keeps the marks of the chapters under the previous, current and next page in three fixed static
 * slots, chosen by position 1 to 3. load reads a chapter's marks through BookLoader, reload
 * repeats it with the stored chapter index, and copyFrom lets one slot take another's chapter and
 * a copy of its list. compareIds gives the dotted block-id order that mark ranges are checked
 * against.
 */
package com.obdera.chinalawedu.ebook.read.core;

import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 三页（上一页、本页、下一页）所在章节的标记。第2个为本页
 */
public class PageNavCache {

	private static final PageNavCache[] caches = new PageNavCache[] { new PageNavCache(),
			new PageNavCache(), new PageNavCache() };

	public List<MarkRecord> marks = new ArrayList<MarkRecord>();

	private int htmlIndex = -1;

	/**
	 * @param position 1 上一页，2 本页，3 下一页
	 */
	public static PageNavCache get(int position) {
		return caches[position - 1];
	}

	public static PageNavCache getInstance() {
		return get(2);
	}

	public static void release() {
		for (PageNavCache cache : caches) {
			cache.marks = new ArrayList<MarkRecord>();
			cache.htmlIndex = -1;
		}
	}

	/**
	 * 读某章的标记；章节下标超出范围时为空
	 */
	public void load(String uid, int htmlIndex) {
		// The index is stored even when it is out of range, so a later reload yields an empty list
		// again.
		this.htmlIndex = htmlIndex;
		BookDataManager book = BookDataManager.getInstance();
		if (htmlIndex >= 0 && htmlIndex < book.getChapters().size()) {
			marks = new BookLoader().getMarks(uid, book.bookId, htmlIndex);
		} else {
			marks = new ArrayList<MarkRecord>();
		}
	}

	public void reload(String uid) {
		load(uid, htmlIndex);
	}

	public void copyFrom(PageNavCache other) {
		htmlIndex = other.htmlIndex;
		marks = new ArrayList<MarkRecord>(other.marks);
	}

	/**
	 * 比较内容块编号：按"."分段，数字段按数值比较，如"2.9" < "2.10" < "10.1"
	 */
	public static int compareIds(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < pa.length && i < pb.length; i++) {
			int c;
			try {
				c = Long.valueOf(pa[i]).compareTo(Long.valueOf(pb[i]));
			} catch (NumberFormatException e) {
				c = pa[i].compareTo(pb[i]);
			}
			if (c != 0) {
				return c < 0 ? -1 : 1;
			}
		}
		// When one id is a prefix of the other, the shorter comes first, e.g. "2" < "2.1".
		return pa.length == pb.length ? 0 : (pa.length < pb.length ? -1 : 1);
	}
}
