/*
 * Lets a chapter with no sections but its own page open straight away when its group is expanded.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.widget.ExpandableListView;

import com.obdera.lib.util.HttpUtils;

/**
 * 展开组：没有子项而有阅读单元的章（叶子）点开即回到阅读页该章
 */
class CatalogGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

	private final CatalogActivity2 a;

	CatalogGroupExpandListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// groupItems and catalogItems are indexed by the same group position; an empty child list
		// plus a page id marks a leaf chapter.
		if (a.groupItems.get(groupPosition).isEmpty()
				&& HttpUtils.isNotEmpty(a.catalogItems.get(groupPosition).getPageId())) {
			CatalogChildClickListener.open(a, a.catalogItems.get(groupPosition));
		}
	}
}
