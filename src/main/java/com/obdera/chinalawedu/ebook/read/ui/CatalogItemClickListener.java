/*
 * Opens the practice pager for an item in the self-test tab, subject to the same trial check as
 * the catalog.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinalawedu.ebook.exam.ui.ExamPagerActivity;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;

/**
 * 点自测中的章节：打开该章（节）的练习
 */
class CatalogItemClickListener implements AdapterView.OnItemClickListener {

	private final CatalogActivity2 a;

	CatalogItemClickListener(CatalogActivity2 a) {
		this.a = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CatalogItem item = a.examItems.get(position);
		if (!CatalogChildClickListener.allowed(a, item)) {
			return;
		}
		// Level 3 items are sections and send their own id and name. Other items send empty
		// section fields. In both cases the parent id is sent as the chapter.
		boolean section = item.getLevel() == 3;
		a.startActivity(new Intent(a, ExamPagerActivity.class).putExtra("ebookID", a.bookId)
				.putExtra("chapterID", item.getParentId()).putExtra("sectionID", section ? item.getId() : "")
				.putExtra("subjectName", item.getFileName()).putExtra("sectionName", section ? item.getName() : "")
				.putExtra("source_type", 11));
	}
}
