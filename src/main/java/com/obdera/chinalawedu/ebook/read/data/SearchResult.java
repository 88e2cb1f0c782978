/*
 * Plain holder for one in-book search hit.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 书内搜索的一处结果：章节下标、内容块编号和块内偏移（阅读页据此翻到该处），以及摘录
 */
public class SearchResult {

	public int htmlIndex;
	public String pid;
	public int offset;
	public String text;
	public String chapterName;
}
