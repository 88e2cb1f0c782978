/*
 * Routes the reader's bottom menu actions. Catalog and settings show panels on this screen.
 * Bookmarks, notes, highlights and waves open list screens for result 1987. Search is started
 * without a result.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;

import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.view.BottomMenuView;

/**
 * 阅读页底栏：目录、设置在本页打开；书签、笔记、标记列表以请求码1987打开，选中的位置随结果返回；搜索的结果由onNewIntent送回
 */
class BottomMenuListener implements BottomMenuView.Listener {

	private static final String UI = "com.obdera.chinalawedu.ebook.read.ui.";

	private final ReadActivity act;

	BottomMenuListener(ReadActivity act) {
		this.act = act;
	}

	/**
	 * Hides the menus and builds an intent by class name inside this package, carrying the current
	 * book id.
	 */
	private Intent screen(String name) {
		act.hideMenus();
		return new Intent().setClassName(act, UI + name).putExtra("bookId", ReadActivity.bookId);
	}

	@Override
	public void onCatalog() {
		act.hideMenus();
		act.catalogPanel.show();
	}

	@Override
	public void onBookmarks() {
		act.startActivityForResult(screen("BookmarkActivity"), 1987);
	}

	@Override
	public void onNotes() {
		act.startActivityForResult(screen("NoteListActivity"), 1987);
	}

	@Override
	public void onMarks() {
		// Highlights and waves share one list screen; the "result" extra selects which mark type
		// it lists.
		act.startActivityForResult(screen("SignListActivity").putExtra("result", MarkRecord.TYPE_HIGHLIGHT), 1987);
	}

	@Override
	public void onWaves() {
		act.startActivityForResult(screen("SignListActivity").putExtra("result", MarkRecord.TYPE_WAVE), 1987);
	}

	@Override
	public void onSearch() {
		act.startActivity(screen("SeachActivity"));
	}

	@Override
	public void onSettings() {
		act.hideMenus();
		act.settingsPanel.show(act.rootView);
	}
}
