package com.obdera.chinalawedu.ebook.read.ui;

import com.obdera.chinalawedu.ebook.read.view.CatalogView;

/**
 * 目录面板选中章节：从该章第一页读起
 */
class CatalogListener implements CatalogView.Listener {

	private final ReadActivity act;

	CatalogListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onChapterSelected(int index) {
		act.currentChapterIndex = index;
		act.new HtmlLoadThread().start();
	}
}
