/*
 * Removes the selected book in this order: stop its running task, call deleteDownload with its
 * ebook info, write the state update, delete its row, then reload the shelf.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;

/**
 * 确定删除：停下并删掉这本书的下载，书移出书架
 */
class DeleteConfirmListener implements View.OnClickListener {

	private final BookshelfActivity fragment;

	DeleteConfirmListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ShelfBook book = fragment.selectedBook;
		// Only an id in the downloading set has a task to remove.
		if (fragment.downloadManager.getDownloadingIds().contains(book.getBookId())) {
			fragment.downloadManager.removeTask(book.getBookId());
		}
		fragment.downloadManager.deleteDownload(book.getEbookInfo());
		fragment.shelfDao.updateBookState(PageExtra.getUserId(), book.getBookId(), 1);
		fragment.shelfDao.deleteBook(book.getBookId());
		// Reloading the shelf takes the deleted book out of the list.
		fragment.loadLocalData();
	}
}
