/*
 * One shared instance that, for a user, deletes the download files of every shelf book and every
 * bought book and marks each book as not downloaded again.
 */
package com.obdera.chinalawedu.ebook.app.download;

import android.content.Context;

import com.obdera.chinalawedu.ebook.shelf.download.DownloadCallback;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadTaskManager;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.List;

/**
 * 用户下载的书
 */
public class BookDownloader {
	private static BookDownloader instance;

	public static synchronized BookDownloader getInstance() {
		if (instance == null) {
			instance = new BookDownloader();
		}
		return instance;
	}

	/** 删除用户的书（书架上的和已购的）下载的文件和解压出的书，下载状态改回未下载 */
	public void deleteRecords(String uid, Context context) {
		ShelfBookChecker checker = new ShelfBookChecker(context);
		DownloadTaskManager manager = DownloadTaskManager.getInstance(context, new DownloadCallback(context));
		List<ShelfBook> books = checker.getBooks(uid);
		// The list from getBooks is extended in place. A book that is both on the shelf and bought
		// appears twice and is handled twice.
		books.addAll(checker.getBoughtBooks(uid));
		for (ShelfBook book : books) {
			// The files are deleted before the record is reset, one book at a time.
			manager.deleteDownload(book.getEbookInfo());
			checker.resetDownload(book.getBookId());
		}
	}
}
