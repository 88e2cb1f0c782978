/*
 * Adapter for in-book search results using the platform's two-line list item, with the matched
 * text on the first line and the chapter name on the second.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.read.data.SearchResult;

import java.util.List;

/**
 * 书内搜索结果：摘录和所在章节
 */
public class SearchAdapter extends BaseAdapter {

	private final List<SearchResult> results;

	public SearchAdapter(List<SearchResult> results) {
		this.results = results;
	}

	@Override
	public int getCount() {
		// The results list must not be null; an empty list simply shows no rows.
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		SearchResult result = results.get(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(result.text);
		((TextView) row.findViewById(android.R.id.text2)).setText(result.chapterName);
		return row;
	}
}
