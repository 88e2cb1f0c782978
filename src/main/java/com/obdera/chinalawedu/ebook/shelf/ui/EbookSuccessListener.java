/*
 * Attaches fetched ebook info to books already on the local shelf, saves those books, and then
 * reloads the shelf.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书的下载地址存入书架，再显示本地书架
 */
class EbookSuccessListener implements Response.Listener<List<EbookInfo>> {

	private final BookshelfActivity fragment;

	EbookSuccessListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(List<EbookInfo> response) {
		List<ShelfBook> books = new ArrayList<ShelfBook>();
		// Info whose book id is not on the shelf is skipped. An unmatched response therefore calls
		// saveBooks with an empty list.
		for (EbookInfo info : response) {
			ShelfBook book = fragment.shelfDao.getBookById(info.getBookId());
			if (book != null) {
				book.setEbookInfo(info);
				books.add(book);
			}
		}
		// The books are saved under the current user id before the reload reads them back.
		fragment.shelfDao.saveBooks(PageExtra.getUserId(), books);
		fragment.loadLocalData();
	}
}
