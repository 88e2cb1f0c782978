/*
 * Deletes a long-pressed note from storage and from both tab lists, then redraws the current tab.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinalawedu.ebook.read.data.ReadNote;

import java.util.Collections;

/**
 * 长按删除一条笔记（两个页签中都去掉）
 */
class NoteChapterLongClickListener implements AdapterView.OnItemLongClickListener {

	private final NoteListActivity a;

	NoteChapterLongClickListener(NoteListActivity a) {
		this.a = a;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the pressed list view, so the same code works for whichever tab's
		// list was pressed.
		MarkItemListener.delete(a.noteDao, Collections.singletonList((ReadNote) parent.getItemAtPosition(position)),
				a.chapterNotes, a.allNotes);
		// Both adapters are refreshed because the note was removed from both lists.
		a.chapterAdapter.notifyDataSetChanged();
		a.allAdapter.notifyDataSetChanged();
		// tabMode 2 is the all-notes tab; the tab that was showing is shown again.
		if (a.tabMode == 2) {
			a.showAllTab();
		} else {
			a.showChapterTab();
		}
		return true;
	}
}
