/*
 * Attaches each returned EbookInfo to the matching shelf book and saves those books for the
 * current user. It then closes the dialog and, if the screen is still active, finishes it.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购书的下载地址存入书架（书架按它下载），然后关闭页面
 */
class EbookUrlSuccessListener implements Response.Listener<List<EbookInfo>> {

	private final BookVerifyActivity activity;

	EbookUrlSuccessListener(BookVerifyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<EbookInfo> response) {
		ShelfBookChecker checker = new ShelfBookChecker(activity);
		List<ShelfBook> books = new ArrayList<ShelfBook>();
		for (EbookInfo info : response) {
			ShelfBook book = checker.getBookById(info.getBookId());
			// Links for books not found on the shelf are skipped, so only known books are saved.
			if (book != null) {
				book.setEbookInfo(info);
				books.add(book);
			}
		}
		// This save runs on the main thread, unlike the background save in
		// BookListSuccessListener.
		checker.saveBooks(PageExtra.getUserId(), books);
		activity.dismissProgress();
		if (activity.isActive) {
			activity.finish();
		}
	}
}
