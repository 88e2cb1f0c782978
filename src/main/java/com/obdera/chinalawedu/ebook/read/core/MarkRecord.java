/*
 * Mutable record of one mark placed in a book. It holds the user, the book, the chapter index, the
 * type code, the start and end positions, the selected text, the content and a time string.
 */
package com.obdera.chinalawedu.ebook.read.core;

/**
 * 书中标记：2 波浪线，3 高亮，4 笔记，8 提问。位置为(块pid, 字符下标)，endIndex不含
 */
public class MarkRecord {

	public static final int TYPE_WAVE = 2;
	public static final int TYPE_HIGHLIGHT = 3;
	public static final int TYPE_NOTE = 4;
	public static final int TYPE_FAQ = 8;

	/** 存储后的行号 */
	public long id;
	public String userId;
	public String bookId;
	public int htmlIndex;
	public int type;
	public String startPid;
	public int startIndex;
	public String endPid;
	public int endIndex;
	public String selectedText;
	/** 笔记内容；提问时为提问编号 */
	public String content;
	public String time;
}
