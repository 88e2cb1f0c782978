/*
 * Holder for one row of the bookmark table. BookLoader.saveBookmark writes every field except id
 * and then stores the generated _id back; BookLoader.bookmarks fills all fields when reading.
 * position is the "pid:offset" start of the page, and it is also the exact value deleteBookmarks
 * matches within user, book and htmlIndex.
 */
package com.obdera.chinalawedu.ebook.read.data;

/**
 * 书签：章节下标和页首位置"pid:偏移"
 */
public class Bookmark {

	private long id;
	private String userId;
	private String bookId;
	private int htmlIndex;
	private String position;
	private String pageLabel;
	private String summary;
	private String time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getHtmlIndex() {
		return htmlIndex;
	}

	public void setHtmlIndex(int htmlIndex) {
		this.htmlIndex = htmlIndex;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getPageLabel() {
		return pageLabel;
	}

	public void setPageLabel(String pageLabel) {
		this.pageLabel = pageLabel;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
