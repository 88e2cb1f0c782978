/*
 * Bean for one note: the selected text and its start and end positions as a block id plus a
 * character index, together with the section it lies in, the note text and a time string. It also
 * carries the owning Book and a note id. Every field is a plain getter and setter pair with no
 * checks or derived values.
 */
package com.obdera.chinalawedu.ebook.read.core;

import com.obdera.chinalawedu.ebook.read.data.Book;

/**
 * 一条笔记：所选文字、位置和笔记内容
 */
public class NoteRecord {

	private String noteId;
	private Book bookInfo;
	private String sectionId;
	private String sectionName;
	private String startPid;
	private int startIndex;
	private String endPid;
	private int endIndex;
	private String selectedText;
	private String content;
	private String time;

	public String getNoteId() {
		return noteId;
	}

	public void setNoteId(String noteId) {
		this.noteId = noteId;
	}

	public Book getBookInfo() {
		return bookInfo;
	}

	public void setBookInfo(Book bookInfo) {
		this.bookInfo = bookInfo;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getStartPid() {
		return startPid;
	}

	public void setStartPid(String startPid) {
		this.startPid = startPid;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public String getEndPid() {
		return endPid;
	}

	public void setEndPid(String endPid) {
		this.endPid = endPid;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String getSelectedText() {
		return selectedText;
	}

	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
