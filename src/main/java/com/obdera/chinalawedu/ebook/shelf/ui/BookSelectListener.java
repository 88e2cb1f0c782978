/*
 * Passes the choice made in the long-press menu back to the shelf screen, reusing the screen's
 * existing click and delete handling.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.shelf.dialog.ShelfBookDialog;

/**
 * 长按书的菜单：打开（同点击）或删除
 */
class BookSelectListener implements ShelfBookDialog.ShelfBookSelectListener {

	private final BookshelfActivity fragment;

	BookSelectListener(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onSelect(int which) {
		// Any value other than OPEN is treated as delete.
		if (which == ShelfBookDialog.OPEN) {
			fragment.onBookClick(fragment.selectedBook);
		} else {
			fragment.showDeleteDialog();
		}
	}
}
