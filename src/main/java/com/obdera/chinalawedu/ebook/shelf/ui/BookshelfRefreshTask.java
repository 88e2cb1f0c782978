/*
 * A runnable that reloads the bookshelf fragment's local data. It skips the reload while the
 * fragment's shelfDao is still null.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

/**
 * 回到书架页时重新读本地书架
 */
class BookshelfRefreshTask implements Runnable {

	private final MainActivity activity;

	BookshelfRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.bookshelfFragment.shelfDao != null) {
			activity.bookshelfFragment.loadLocalData();
		}
	}
}
