/*
 * Shared row handling for the note and mark lists: a tap selects, or returns the row's place to
 * the reader. Deleting removes items from storage and from both in-memory lists.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.app.Activity;
import android.content.Intent;

import com.obdera.chinalawedu.ebook.read.adapter.NoteAdapter;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 笔记、高亮、波浪线列表的行点击：选择模式下勾选或取消，否则带着该处位置回到阅读页
 */
class MarkItemListener implements NoteAdapter.ItemListener {

	private final Activity a;

	MarkItemListener(Activity a) {
		this.a = a;
	}

	@Override
	public void onItemClick(NoteAdapter adapter, int position) {
		// allChecked marks selection mode, where a tap only toggles that row.
		if (adapter.allChecked) {
			adapter.toggle(position);
			return;
		}
		ReadNote note = (ReadNote) adapter.getItem(position);
		back(a, note.htmlIndex, note.startIndex, note.startPid);
	}

	/**
	 * 以结果返回阅读页（请求码1987）：章节下标、块内偏移和内容块编号（"0"为章首）
	 */
	static void back(Activity a, int htmlIndex, int offset, String pid) {
		// The reader gets the chapter index, offset and block id under "pageIndex", "offset" and
		// "pid".
		a.setResult(Activity.RESULT_OK,
				new Intent().putExtra("pageIndex", htmlIndex).putExtra("offset", offset).putExtra("pid", pid));
		a.finish();
	}

	/**
	 * 从存储和两个列表（本章、全部）中删除；同一项在两个列表中是不同的对象，按id删
	 */
	static void delete(BookLoader dao, Collection<ReadNote> notes, List<ReadNote> chapter, List<ReadNote> all) {
		// Storage is updated before the lists, with the same collection the caller passed.
		dao.deleteNotes(notes);
		Set<String> ids = new HashSet<String>();
		for (ReadNote n : notes) {
			ids.add(n.id);
		}
		for (List<ReadNote> list : Arrays.asList(chapter, all)) {
			// A null list is skipped. Iterator.remove deletes while walking without a
			// ConcurrentModificationException.
			for (Iterator<ReadNote> it = list == null ? null : list.iterator(); it != null && it.hasNext();) {
				if (ids.contains(it.next().id)) {
					it.remove();
				}
			}
		}
	}
}
