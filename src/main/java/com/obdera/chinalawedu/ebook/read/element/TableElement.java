/*
 * Table block: it holds each row's cell texts and computes the widest row so the table can be laid
 * out.
 */
package com.obdera.chinalawedu.ebook.read.element;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格，每行为各单元格的文字
 */
public class TableElement extends ContentBlock {

	public List<String[]> rows = new ArrayList<String[]>();

	public TableElement() {
		super(TYPE_TABLE);
	}

	/**
	 * Returns the largest row length but at least 1, so an empty table still counts as one column;
	 * rows of lengths 2 and 3 give 3.
	 */
	public int columnCount() {
		int count = 1;
		for (String[] row : rows) {
			count = Math.max(count, row.length);
		}
		return count;
	}
}
