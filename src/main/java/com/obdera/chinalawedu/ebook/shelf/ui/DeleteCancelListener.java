/*
 * A click listener that does nothing; its constructor drops the fragment argument.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.view.View;

/**
 * 取消删除（对话框自己关上）
 */
class DeleteCancelListener implements View.OnClickListener {

	DeleteCancelListener(BookshelfActivity fragment) {
	}

	@Override
	public void onClick(View v) {
	}
}
