/*
 * Opens the reading page at a tapped search hit and closes the search screen, passing the hit's
 * chapter index, offset and paragraph id as extras.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdera.chinalawedu.ebook.read.data.SearchResult;

/**
 * 点结果：阅读页（onNewIntent）翻到该处
 */
class SearchItemClickListener implements AdapterView.OnItemClickListener {

	private final SeachActivity a;

	SearchItemClickListener(SeachActivity a) {
		this.a = a;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有头部行
		SearchResult r = a.results.get(position - ((ListView) parent).getHeaderViewsCount());
		// CLEAR_TOP with SINGLE_TOP removes activities above an existing ReadActivity and delivers
		// this intent to it instead of creating another; the pageIndex extra carries the chapter
		// index (htmlIndex).
		a.startActivity(new Intent(a, ReadActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("from", a.searchKind).putExtra("pageIndex", r.htmlIndex).putExtra("offset", r.offset)
				.putExtra("pid", r.pid));
		a.finish();
	}
}
