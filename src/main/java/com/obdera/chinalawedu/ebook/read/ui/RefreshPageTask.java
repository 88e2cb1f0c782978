/*
 * Updates the page label and chapter name after a page change, then redraws, reading the chapter
 * and page indexes from ReadView's static state.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.view.ReadView;

/**
 * 换页后：页码、章节名，重画
 */
class RefreshPageTask implements Runnable {

	private final ReadActivity act;

	RefreshPageTask(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void run() {
		BookDataManager book = BookDataManager.getInstance();
		int html = ReadView.getHtmlIndex();
		act.pageIndexView.setText(book.getPageLabel(act, html, ReadView.getPageIndex()));
		// An index past the end shows an empty name instead of throwing; for example, index 10
		// with 10 chapters.
		act.chapterNameView.setText(html < book.getChapters().size() ? book.getChapters().get(html).name : "");
		act.readView.invalidate();
	}
}
