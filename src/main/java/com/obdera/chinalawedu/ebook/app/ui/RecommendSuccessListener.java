/*
 * Success callback on the more-apps page: saves the fresh list, replaces the page's in-memory
 * recommendations with it, shows the list and refreshes the adapter.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.widget.BaseAdapter;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;

import java.util.List;

class RecommendSuccessListener implements Response.Listener<List<RecommendApp>> {

	private final SettingMoreAppActivity activity;

	RecommendSuccessListener(SettingMoreAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(List<RecommendApp> apps) {
		activity.recommendStore.save(apps);
		// 替换已显示的缓存内容
		activity.recommendations.clear();
		activity.recommendations.addAll(apps);
		activity.showList();
		// The list may have no adapter yet, so the null check comes before asking the adapter to
		// redraw.
		BaseAdapter adapter = (BaseAdapter) activity.recommendList.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
