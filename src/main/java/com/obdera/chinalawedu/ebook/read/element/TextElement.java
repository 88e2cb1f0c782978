/*
 * Text paragraph block that can carry a bold heading flag and the paper or question it links to.
 */
package com.obdera.chinalawedu.ebook.read.element;

/**
 * 文字段落。页码、书签、标记和搜索的偏移都是text中的字符下标
 */
public class TextElement extends ContentBlock {

	public String text;

	/**
	 * 标题（h1-h6）用粗体绘制
	 */
	public boolean bold;

	/**
	 * 段落中链接的试卷或试题编号，没有时为空
	 */
	public String paperId = "";
	public String questionId = "";

	public TextElement(String text) {
		super(TYPE_TEXT);
		this.text = text;
	}
}
