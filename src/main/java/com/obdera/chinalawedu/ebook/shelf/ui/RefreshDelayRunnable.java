/*
 * A delayed runnable that shows the tips popup only if the shelf fragment is still resumed when it
 * runs.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

/**
 * 书架显示后稍等再弹出书架提示
 */
class RefreshDelayRunnable implements Runnable {

	private final BookshelfActivity fragment;

	RefreshDelayRunnable(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isResumed()) {
			fragment.showTipsPopup();
		}
	}
}
