/*
 * Handles the reader's catalog panel. Picking a chapter loads it here, and the full catalog screen
 * is opened for result 1987.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;

import com.obdera.chinalawedu.ebook.read.view.CatalogView;

/**
 * 目录面板选中章节：从该章第一页读起；或打开完整目录（含自测），选中的章节随结果返回
 */
class CatalogListener implements CatalogView.Listener {

	private final ReadActivity act;

	CatalogListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onChapterSelected(int index) {
		// The chapter index is set before the load thread is started.
		act.currentChapterIndex = index;
		act.new HtmlLoadThread().start();
	}

	@Override
	public void onMoreCatalog() {
		act.startActivityForResult(new Intent(act, CatalogActivity2.class).putExtra("bookId", ReadActivity.bookId),
				1987);
	}
}
