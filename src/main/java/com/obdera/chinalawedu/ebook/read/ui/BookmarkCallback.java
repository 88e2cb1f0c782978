/*
 * Deletes a bookmark by list position from storage and from the shown list.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.read.adapter.BookmarkAdapter;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;

/**
 * 删除一个书签：从存储和列表中去掉，没有书签时显示空页面
 */
class BookmarkCallback implements BookmarkAdapter.Callback {

	private final BookmarkActivity a;

	BookmarkCallback(BookmarkActivity a) {
		this.a = a;
	}

	@Override
	public void onDelete(int position) {
		// Removing from the list first gives the bookmark whose book, chapter index and position
		// key the stored copy.
		Bookmark bookmark = a.bookmarks.remove(position);
		a.bookmarkManager.deleteBookmarks(PageExtra.getUserId(), bookmark.getBookId(), bookmark.getHtmlIndex(),
				bookmark.getPosition());
		a.bookmarkAdapter.notifyDataSetChanged();
		// Only shows the empty page. Nothing here hides it again, since a bookmark is never added
		// on this screen.
		if (a.bookmarks.isEmpty()) {
			a.noDataLayout.setVisibility(View.VISIBLE);
		}
	}
}
