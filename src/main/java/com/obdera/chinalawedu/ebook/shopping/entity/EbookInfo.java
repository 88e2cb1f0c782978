/*
 * Holds one e-book's identity, listing data and download progress as a serializable bean.
 * EbookUrlRequest.parseInfos fills bookId, title, url and price from a server reply. status, size
 * and downloadedSize stay at their int default of 0 until other code sets them.
 */
package com.obdera.chinalawedu.ebook.shopping.entity;

import java.io.Serializable;

/**
 * 电子书的下载信息。status：0 未下载，1 已下载，2 下载中，4 暂停
 */
public class EbookInfo implements Serializable {
	/**
	 * A fixed id lets an instance serialized before a compatible field change still be read back.
	 * Without it, Java derives the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String bookId;
	private String title;
	private String url;
	private String price;
	private int status;
	private int size;
	private int downloadedSize;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	@Override
	public String toString() {
		// Only identity and link are shown; price, status and sizes are left out of the text.
		return "EbookInfo[bookId=" + bookId + ", title=" + title + ", url=" + url + "]";
	}
}
