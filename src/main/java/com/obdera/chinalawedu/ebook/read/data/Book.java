/*
 * Plain holder of ids and names for a book and for a chapter and section in it.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 图书及书中位置（章、节）的名称和编号
 */
public class Book {

	public String bookId;
	public String bookName;
	public String chapterId;
	public String chapterName;
	public String sectionId;
	public String sectionName;
}
