/*
 * Toggles the bookmark list's edit state.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.view.View;

import com.obdera.chinalawedu.ebook.R;

/**
 * 右按钮：进入或退出编辑状态（每行显示删除按钮）
 */
class BookmarkRightListener implements View.OnClickListener {

	private final BookmarkActivity a;

	BookmarkRightListener(BookmarkActivity a) {
		this.a = a;
	}

	@Override
	public void onClick(View v) {
		a.bookmarkAdapter.editing = !a.bookmarkAdapter.editing;
		// The check icon shows while editing and the delete icon otherwise. The list is redrawn so
		// each row's delete control matches the new state.
		a.rightButton.setBackgroundResource(a.bookmarkAdapter.editing ? R.drawable.read_btn_check
				: R.drawable.read_btn_delete);
		a.bookmarkAdapter.notifyDataSetChanged();
	}
}
