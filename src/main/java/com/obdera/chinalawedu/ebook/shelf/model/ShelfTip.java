/*
 * Holder for one shelf tip (a book id and its text), filled by ShelfBookChecker.getTips and shown
 * by ShelfTipPopup.
 */
package com.obdera.chinalawedu.ebook.shelf.model;

import java.io.Serializable;

/**
 * 书架提示
 */
public class ShelfTip implements Serializable {
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String content;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
