/*
 * Records where one page begins in a chapter's block list and holds the lines laid out for it.
 * Coordinates are relative to the text area's top-left corner.
 */
package com.obdera.chinalawedu.ebook.read.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页：从第startBlock块的startOffset处开始（文字为字符下标，表格为行号，其余为0）
 */
public class PageUnit {

	public int startBlock;
	public int startOffset;

	/** 所属章节在阅读顺序中的下标 */
	int htmlIndex;

	/** 本页排好的行，坐标相对版心左上角 */
	final List<PageLine> lines = new ArrayList<PageLine>();

	PageUnit(int htmlIndex, int startBlock, int startOffset) {
		this.htmlIndex = htmlIndex;
		this.startBlock = startBlock;
		this.startOffset = startOffset;
	}

	public int getHtmlIndex() {
		return htmlIndex;
	}
}
