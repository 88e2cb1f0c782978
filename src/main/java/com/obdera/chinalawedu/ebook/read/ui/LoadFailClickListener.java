/*
 * Handles the reader's retry button after a failed load.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;
import android.view.View;

import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;

import java.util.List;

/**
 * 载入失败的按钮：未购图书的收费章节去购买，否则重新载入目录或本章
 */
class LoadFailClickListener implements View.OnClickListener {

	private final ReadActivity act;

	LoadFailClickListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		List<BookChapter> chapters = BookDataManager.getInstance().getChapters();
		int i = act.currentChapterIndex;
		// Buying is offered only for an unpaid book whose current index is in range and points at
		// a paid chapter. For example, index 4 of 10 with isFree false opens the buy page.
		if (!ReadActivity.isBuy && i >= 0 && i < chapters.size() && !chapters.get(i).isFree) {
			act.startActivity(new Intent(act, ReadBuyActivity.class).putExtra("bookid", ReadActivity.bookId));
		} else {
			act.loadFailButton.setVisibility(View.INVISIBLE);
			// With no chapters the catalog itself is missing, so it is reloaded; otherwise only
			// the current chapter is loaded again.
			if (chapters.isEmpty()) {
				act.initBookCatalog();
			} else {
				act.new HtmlLoadThread().start();
			}
		}
	}
}
