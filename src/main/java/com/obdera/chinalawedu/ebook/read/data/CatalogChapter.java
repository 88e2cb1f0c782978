/*
 * Holder for one catalogue chapter and its sections in subChapters. pageId and index carry the
 * same first-unit position, as text and as an int.
 */
package com.obdera.chinalawedu.ebook.read.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录中的章（list.xml的chapter），下有节
 */
public class CatalogChapter {

	public String id;
	public String name;
	/** 第一个阅读单元在阅读顺序中的下标（字符串） */
	public String pageId = "";
	/** 含练习 */
	public boolean exam;
	/** 第一个阅读单元在阅读顺序中的下标 */
	public int index;
	public List<BookChapter> subChapters = new ArrayList<BookChapter>();
}
