/*
 * Writes a book's download status, total size and downloaded byte count into the shelf database
 * through ShelfBookChecker, and reads the downloaded count back. It is the only persistent record
 * that DownloadTask and the bookshelf share.
 */
package com.obdera.chinalawedu.ebook.shelf.download;

import android.content.Context;

import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

/**
 * 下载记录，记在书架库里（书架读的就是它）：每本书的下载状态（1 完成，2 下载中，4 暂停）、大小和已下载的字节数
 */
class DownloadDatabase {

	private final ShelfBookChecker shelf;

	DownloadDatabase(Context context) {
		shelf = new ShelfBookChecker(context);
	}

	void updateStatus(String bookId, int status) {
		// The update matches book_id only, so rows for the same book under different users all
		// change.
		shelf.updateDownload(bookId, "status", status);
	}

	void saveProgress(String bookId, int downloadedSize) {
		shelf.updateDownload(bookId, "downloaded_size", downloadedSize);
	}

	void saveSize(String bookId, int size) {
		shelf.updateDownload(bookId, "size", size);
	}

	void markFinished(String bookId) {
		updateStatus(bookId, 1);
	}

	int getDownloadedSize(String bookId) {
		ShelfBook book = shelf.getBookById(bookId);
		// A book missing from the database, or one without download info, reads as 0 bytes
		// downloaded.
		return book == null || book.getEbookInfo() == null ? 0 : book.getEbookInfo().getDownloadedSize();
	}
}
