/*
 * Long press handler for the all-notes tab; it reuses the chapter tab's delete.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 全部笔记中长按删除一条
 */
class NoteAllLongClickListener extends NoteChapterLongClickListener {

	NoteAllLongClickListener(NoteListActivity a) {
		super(a);
	}
}
