/*
 * A pull-to-refresh hook that asks the shelf fragment to reload from the network, passing true.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import com.obdera.chinalawedu.ebook.view.xlist.XListView;

/**
 * 下拉书架：从服务器重新取用户的书
 */
class ListRefreshCallback implements XListView.OnRefreshListener {

	private final BookshelfActivity fragment;

	ListRefreshCallback(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh() {
		fragment.loadFromNet(true);
	}
}
