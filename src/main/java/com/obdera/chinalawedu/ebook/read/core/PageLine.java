/*
 * Holds one laid-out line of a page and maps between x positions and character offsets for text
 * lines. covered intersects a stored mark's block-id and index range with this line's own [start,
 * end), ordering block ids with PageNavCache.compareIds.
 */
package com.obdera.chinalawedu.ebook.read.core;

/**
 * 页中排好的一行：一行文字、一张图片、一行表格或一个练习
 */
class PageLine {

	static final int TEXT = 0;
	static final int IMAGE = 1;
	static final int TABLE_ROW = 2;
	static final int EXERCISE = 3;

	int kind;
	/** 块下标 */
	int block;
	/** 文字：字符区间[start, end)；表格：行号 */
	int start;
	int end;
	/** 相对版心的位置 */
	int left;
	int top;
	int right;
	int bottom;
	/** 文字行各字的左边x（相对left），末项为行宽 */
	float[] xs;
	/** 表格行：各单元格折好的行 */
	String[][] cellLines;
	/** 练习：折好的行 */
	String[] textLines;

	PageLine(int kind, int block, int start, int end) {
		this.kind = kind;
		this.block = block;
		this.start = start;
		this.end = end;
	}

	/** x（相对版心）处的字符下标，文字行之外为-1 */
	int charAt(float x) {
		if (kind != TEXT) {
			return -1;
		}
		// Finds the first character whose right edge lies past rx, e.g. xs {0,10,20} and rx 15
		// give start+1; a point past the last edge gives end-1.
		float rx = x - left;
		for (int k = 0; k < end - start; k++) {
			if (rx < xs[k + 1]) {
				return start + k;
			}
		}
		return end - 1;
	}

	float xOf(int offset) {
		return left + xs[Math.max(0, Math.min(offset - start, end - start))];
	}

	/**
	 * 标记在本文字行中覆盖的字符区间[from, to)，不覆盖时为null
	 */
	int[] covered(String pid, MarkRecord mark) {
		if (kind != TEXT || mark.startPid == null || mark.endPid == null) {
			return null;
		}
		int c1 = PageNavCache.compareIds(pid, mark.startPid);
		int c2 = PageNavCache.compareIds(pid, mark.endPid);
		if (c1 < 0 || c2 > 0) {
			return null;
		}
		// Only the mark's first and last blocks cut the range; blocks strictly between them are
		// covered in full.
		int from = c1 == 0 ? Math.max(start, mark.startIndex) : start;
		int to = c2 == 0 ? Math.min(end, mark.endIndex) : end;
		return from < to ? new int[] { from, to } : null;
	}
}
