/*
 * Row of the question table, saved per user and oid by ReadRecordDao. BookLoader.load reuses its
 * book, chapter and section fields.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 书中提问所引用的位置
 */
public class QuestionRecord {

	public String oid;
	public String bookId;
	public String bookName;
	public String chapterId;
	public String chapterName;
	public String sectionId;
	public String sectionName;
	public int htmlIndex;
	public int offset;
	public String pid;
}
