/*
 * Decorator adapter that passes counts, items, ids, view types and views through to a wrapped
 * adapter. It plays a subclass-built animation on a row the first time that position is shown. The
 * wrapped adapter's change and invalidation events are relayed to this adapter's own observers, so
 * the list refreshes when the inner data changes.
 */
package com.obdera.chinalawedu.ebook.view.animalistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * 包装一个列表适配器：每行第一次显示时播放子类给出的动画
 */
public abstract class AnimaBaseAdapter extends BaseAdapter {

	private final BaseAdapter adapter;
	private ListView listView;
	/**
	 * Highest position animated so far; it only grows. For example, after rows 0 to 5 have been
	 * shown, scrolling back to row 3 plays nothing.
	 */
	private int lastAnimated = -1;

	public AnimaBaseAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** 动画的行所在的列表 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** 一行的进入动画 */
	protected abstract Animation createAnimation(View view, int position);

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = adapter.getView(position, convertView, parent);
		// No row animates until setListView has been given a list.
		if (listView != null && position > lastAnimated) {
			lastAnimated = position;
			view.startAnimation(createAnimation(view, position));
		}
		return view;
	}
}
