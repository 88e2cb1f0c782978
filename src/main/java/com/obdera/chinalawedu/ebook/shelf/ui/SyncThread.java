/*
 * A thread that runs the shelf fragment's loadLocalData off the main thread.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

/**
 * 在后台重新读本地书架，读好后由Handler刷新列表
 */
class SyncThread extends Thread {

	private final BookshelfActivity fragment;

	SyncThread(BookshelfActivity fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.loadLocalData();
	}
}
