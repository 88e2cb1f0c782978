/*
 * Routes the reading page's top-bar actions. Back finishes ReadActivity, and buy and FAQ open
 * their screens with the static bookId as the bookid extra.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;

import com.obdera.chinalawedu.ebook.app.ui.ReadBuyActivity;
import com.obdera.chinalawedu.ebook.faq.ui.FaqListAct;
import com.obdera.chinalawedu.ebook.read.view.TopMenuView;

/**
 * 阅读页顶栏：返回、购买、本书答疑、加上或去掉本页书签
 */
class TopMenuListener implements TopMenuView.Listener {

	private final ReadActivity act;

	TopMenuListener(ReadActivity act) {
		this.act = act;
	}

	@Override
	public void onBack() {
		act.finish();
	}

	@Override
	public void onBuy() {
		act.startActivity(new Intent(act, ReadBuyActivity.class).putExtra("bookid", ReadActivity.bookId));
	}

	@Override
	public void onFaq() {
		act.startActivity(new Intent(act, FaqListAct.class).putExtra("bookid", ReadActivity.bookId));
	}

	@Override
	public void onBookmark() {
		// The bookmark is toggled first, so the state shown in the bar is read back from the view
		// after the change.
		act.readView.toggleBookmark();
		act.topMenuView.setBookmarked(act.readView.collectSelectedMarks());
	}
}
