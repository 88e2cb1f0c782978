/*
 * A runnable that reloads the purchased-books fragment's data. Unlike the shelf task, it checks
 * nothing first.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

/**
 * 回到已购图书页时重新读已购的书
 */
class PurchasedRefreshTask implements Runnable {

	private final MainActivity activity;

	PurchasedRefreshTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.purchasedFragment.loadData();
	}
}
