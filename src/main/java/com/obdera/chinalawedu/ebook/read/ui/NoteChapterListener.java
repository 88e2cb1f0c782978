/*
 * Row tap handler for the chapter tab, with behavior inherited unchanged.
 */
package com.obdera.chinalawedu.ebook.read.ui;

/**
 * 本章笔记的行点击
 */
class NoteChapterListener extends MarkItemListener {

	NoteChapterListener(NoteListActivity a) {
		super(a);
	}
}
