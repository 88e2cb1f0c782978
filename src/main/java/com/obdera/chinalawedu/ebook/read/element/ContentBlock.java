/*
 * Base of parsed chapter blocks. Subclasses pass a TYPE_ constant, and HtmlParser.parse assigns
 * pid after parsing.
 */
package com.obdera.chinalawedu.ebook.read.element;

/**
 * 章节内容块：章节HTML中body下的一个元素
 */
public class ContentBlock {

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_TABLE = 2;
	public static final int TYPE_EXERCISE = 3;

	/**
	 * 块编号，形如"章节pid.序号"，按PageNavCache.compareIds排序；不含":"和";"
	 */
	public String pid;

	/**
	 * 0 文字，1 图片，2 表格，3 练习
	 */
	public int type;

	protected ContentBlock(int type) {
		this.type = type;
	}
}
