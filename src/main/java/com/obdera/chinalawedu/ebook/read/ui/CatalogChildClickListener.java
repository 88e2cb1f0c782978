/*
 * Handles taps on catalog sections. It checks the trial limit, then returns the matching chapter
 * index to the reader.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;
import android.widget.ExpandableListView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;

import java.util.List;

/**
 * 点目录中的节：回到阅读页该章节的第一页
 */
class CatalogChildClickListener implements ExpandableListView.OnChildClickListener {

	private final CatalogActivity2 a;

	CatalogChildClickListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		open(a, a.groupItems.get(groupPosition).get(childPosition));
		return true;
	}

	/**
	 * 未购买的图书只能读试读范围
	 */
	static boolean allowed(CatalogActivity2 a, CatalogItem item) {
		if (!a.purchased && !item.isReadable()) {
			TipHelper.showTip(a, R.drawable.tips_error, R.string.please_buy_book);
			return false;
		}
		return true;
	}

	static void open(CatalogActivity2 a, CatalogItem item) {
		if (!allowed(a, item)) {
			return;
		}
		List<BookChapter> chapters = BookDataManager.getInstance().getChapters();
		// The first chapter whose page id equals the item's is used. Offset 0 and pid "0" ask for
		// the chapter start. With no match nothing happens and the screen stays open.
		for (int i = 0; i < chapters.size(); i++) {
			if (chapters.get(i).pageId.equals(item.getPageId())) {
				MarkItemListener.back(a, i, 0, "0");
				return;
			}
		}
	}
}
