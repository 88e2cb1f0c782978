/*
 * Looks up the tapped section in the activity's catalogChildren by group and child index, and
 * opens the reader at that section's index.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;

/**
 * 目录中的节：可读（试读范围内或已购买）时从该节打开阅读页，否则提示
 */
class CatalogChildClickListener implements ExpandableListView.OnChildClickListener {

	private final BookDetailsActivity activity;

	CatalogChildClickListener(BookDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		CatalogItem item = activity.catalogChildren.get(groupPosition).get(childPosition);
		// A purchase unlocks every section; otherwise only readable ones open.
		if (!item.isReadable() && !activity.bought) {
			TipHelper.showTip(activity, R.drawable.tips_smile, R.string.bookdetails_chapter_locked);
			// Returning true marks the click as handled in both branches.
			return true;
		}
		// Records the recent-read entry before leaving for the reader.
		activity.saveRecentRead();
		Intent intent = new Intent(activity, ReadActivity.class);
		intent.putExtra("bookId", activity.bookId);
		intent.putExtra("isBuy", activity.bought);
		intent.putExtra("bookName", activity.bookName);
		intent.putExtra("pageIndex", item.getSectionIndex());
		activity.startActivity(intent);
		return true;
	}
}
