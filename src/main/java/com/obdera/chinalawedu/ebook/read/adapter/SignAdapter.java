/*
 * Note adapter reused unchanged for highlight and wave-line marks; the inherited sign view draws
 * each mark.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import com.obdera.chinalawedu.ebook.read.data.ReadNote;

import java.util.List;

/**
 * 高亮、波浪线列表：行同笔记列表，SignShowView按标记类型画出所标的文字
 */
public class SignAdapter extends NoteAdapter {

	public SignAdapter(List<ReadNote> signs) {
		super(signs);
	}
}
