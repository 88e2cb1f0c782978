/*
 * Receives events from the reading view and turns them into reader actions.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;

import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.faq.ui.FaqListAct;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.read.core.NoteRecord;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.view.ReadView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 阅读视图的事件：点页面开关菜单；翻页（未购图书翻到收费章节时去购买，翻进未载入的章节时载入）；看笔记、答疑；提问
 */
class ReadActionListener implements ReadView.ReadViewListener {

	private final ReadActivity act;

	ReadActionListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onPageClick() {
		// A tap on the page toggles both menus based on whether the bottom one shows.
		if (act.isBottomMenuVisible()) {
			act.hideMenus();
		} else {
			act.showMenus();
		}
	}

	@Override
	public void onPageChanged(boolean isAnimating) {
		// An animating page change opens the buy page and skips the chapter update.
		if (isAnimating) {
			act.startActivity(new Intent(act, ReadBuyActivity.class).putExtra("bookid", ReadActivity.bookId));
			return;
		}
		act.currentChapterIndex = ReadView.getHtmlIndex();
		// A page that is ready only refreshes the bookmark state shown in the top menu. Otherwise
		// the chapter is loaded. The view is refreshed in either case.
		if (BookDataManager.isPageReady(act, ReadView.getHtmlIndex(), ReadView.getPageIndex())) {
			act.topMenuView.setBookmarked(act.readView.collectSelectedMarks());
		} else {
			act.new HtmlLoadThread().start();
		}
		act.refreshReadView();
	}

	/**
	 * 选中文字后点提问
	 */
	@Override
	public void onMessage(int requestCode, String url) {
		// The request code and url are not used; the quote is read later from history when
		// sending.
		act.showAskView();
	}

	@Override
	public void showNote(int type, NoteRecord noteRecord) {
		// A single note is wrapped in a one-item list so one popup shows both cases.
		act.notePopupMenu.show(Collections.singletonList(noteRecord));
	}

	@Override
	public void showNoteList(ArrayList<NoteRecord> recordList) {
		act.notePopupMenu.show(recordList);
	}

	@Override
	public void showFaqList(ArrayList<Faq> faqList) {
		// The list argument is not used; the FAQ list screen is opened for the whole book.
		act.startActivity(new Intent(act, FaqListAct.class).putExtra("bookid", ReadActivity.bookId));
	}

	@Override
	public void onClose() {
	}
}
