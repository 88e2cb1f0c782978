/*
 * Long press deletes the bookmark through the same path as the delete button.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * 长按删除书签
 */
class BookmarkLongClickListener implements AdapterView.OnItemLongClickListener {

	private final BookmarkActivity a;

	BookmarkLongClickListener(BookmarkActivity a) {
		this.a = a;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		new BookmarkCallback(a).onDelete(position);
		// Returning true consumes the long press, so the item click does not also fire.
		return true;
	}
}
