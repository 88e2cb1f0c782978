/*
 * One item of the notes and highlights list, filled by BookLoader.notes for notes and by
 * BookLoader.signs for highlights and waves. id is the note_id for notes and the mark _id as text
 * otherwise, and deleteNotes depends on this.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 笔记、高亮、波浪线列表的一项。style同标记类型：2 波浪线，3 高亮，4 笔记。
 * 笔记以singleLine显示所选文字；其余以firstLine、secondLine（所选文字，带标记）、thirdLine连续显示
 */
public class ReadNote {

	public String id;
	public int style;
	public String bookId;
	/** 所在章节下标，找不到为-1 */
	public int htmlIndex;
	public String startPid;
	public int startIndex;
	public String endPid;
	public int endIndex;
	public String selectedText;
	/** 笔记内容 */
	public String content;
	public String time;

	public String singleLine = "";
	public String firstLine = "";
	public String secondLine = "";
	public String thirdLine = "";
}
