/*
 * Lists recommended apps, one row per RecommendApp, showing its name and description. The field
 * holds the caller's list itself, so any change to that list needs notifyDataSetChanged to show.
 */
package com.obdera.chinalawedu.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;

import java.util.List;

/**
 * 应用推荐列表
 */
public class RecommendAdapter extends BaseAdapter {

	private final Context context;
	private final List<RecommendApp> apps;

	public RecommendAdapter(Context context, List<RecommendApp> apps) {
		this.context = context;
		this.apps = apps;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is offered. Both texts are overwritten
			// on every bind, so a recycled row never shows an earlier app's text.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_recommend, parent, false);
		}
		RecommendApp app = apps.get(position);
		((TextView) convertView.findViewById(R.id.recommend_name)).setText(app.getName());
		((TextView) convertView.findViewById(R.id.recommend_desc)).setText(app.getDescription());
		return convertView;
	}
}
