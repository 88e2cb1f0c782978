/*
 * Row tap handler for the all-notes tab, with behavior inherited unchanged.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 全部笔记的行点击
 */
class NoteAllListener extends MarkItemListener {

	NoteAllListener(NoteListActivity a) {
		super(a);
	}
}
