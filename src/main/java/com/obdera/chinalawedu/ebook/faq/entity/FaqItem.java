/*
 * Immutable pair of book id and unread answer count, built by FaqCountRequest from each reply
 * element.
 */
package com.obdera.chinalawedu.ebook.faq.entity;

/**
 * 一本书的未读答复数
 */
public class FaqItem {
	private final String bookId;
	private final int count;

	public FaqItem(String bookId, int count) {
		this.bookId = bookId;
		this.count = count;
	}

	public String getBookId() {
		return bookId;
	}

	public int getCount() {
		return count;
	}
}
