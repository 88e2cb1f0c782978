/*
 * Acts as a two-step toggle on the current tab's adapter: the all tab when tabMode is 2, the
 * chapter tab otherwise. The first press checks everything; the next press deletes the checked
 * marks.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.read.adapter.NoteAdapter;

/**
 * 右按钮：当前页签进入选择模式（全选），再点删除勾选的标记
 */
class SignRightListener implements View.OnClickListener {

	private final SignListActivity a;

	SignRightListener(SignListActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		NoteAdapter adapter = a.tabMode == 2 ? a.allAdapter : a.chapterAdapter;
		// Deletion removes the marks from the database and from both lists, so both adapters are
		// notified before the flag flips back to false.
		if (adapter.allChecked) {
			MarkItemListener.delete(a.signDao, adapter.checked, a.chapterItems, a.allItems);
			a.chapterAdapter.notifyDataSetChanged();
			a.allAdapter.notifyDataSetChanged();
		}
		adapter.setAllChecked(!adapter.allChecked);
		if (a.tabMode == 2) {
			a.showAllTab();
		} else {
			a.showChapterTab();
		}
	}
}
