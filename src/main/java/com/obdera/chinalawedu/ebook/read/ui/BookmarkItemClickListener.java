/*
 * Returns to the reader at a tapped bookmark.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinalawedu.ebook.read.data.Bookmark;

/**
 * 点书签：带着书签位置（"pid:偏移"）回到阅读页
 */
class BookmarkItemClickListener implements AdapterView.OnItemClickListener {

	private final BookmarkActivity a;

	BookmarkItemClickListener(BookmarkActivity a) {
		this.a = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bookmark bookmark = a.bookmarks.get(position);
		// Position text "p5:120" gives pid p5 and offset 120. Text with no colon, such as "p5",
		// gives offset 0.
		String[] at = bookmark.getPosition().split(":");
		MarkItemListener.back(a, bookmark.getHtmlIndex(), at.length > 1 ? Integer.parseInt(at[1]) : 0, at[0]);
	}
}
