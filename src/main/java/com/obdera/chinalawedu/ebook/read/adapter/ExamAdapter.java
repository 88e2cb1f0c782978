/*
 * Flat list adapter over catalog items that draws each row with CatalogAdapter.row, so rows look
 * like catalog entries, with the same indent and readable flag. The item list must not be null,
 * because getCount reads its size directly.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdera.chinalawedu.ebook.read.data.CatalogItem;

import java.util.ArrayList;

/**
 * 自测：带练习的章节，行同目录
 */
public class ExamAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<CatalogItem> items;

	public ExamAdapter(Context context, ArrayList<CatalogItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return CatalogAdapter.row(context, items.get(position), convertView, parent);
	}
}
