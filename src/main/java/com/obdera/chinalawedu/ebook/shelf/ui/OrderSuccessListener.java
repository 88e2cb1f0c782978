/*
 * Saves the books returned from the server under the current user, then passes their ids to the
 * fragment as one string to fetch download info.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;

import java.util.List;

/**
 * 服务器上用户的书存入书架，再取这些书的下载地址（书id以逗号结尾连起来）
 */
class OrderSuccessListener implements Response.Listener<List<ShelfBook>> {

	private final BookshelfActivity fragment;

	OrderSuccessListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(List<ShelfBook> response) {
		fragment.shelfDao.saveBooks(PageExtra.getUserId(), response);
		// Each id is followed by a comma, including the last one, so ids 12 and 34 give "12,34,".
		// An empty response gives an empty string.
		StringBuilder ids = new StringBuilder();
		for (ShelfBook book : response) {
			ids.append(book.getBookId()).append(',');
		}
		fragment.onBookIdsReceived(ids.toString());
	}
}
