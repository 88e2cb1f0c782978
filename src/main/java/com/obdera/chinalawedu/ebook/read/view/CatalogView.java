/*
 * Shows the chapter list as a full-screen overlay on the reading page. attachTo adds it hidden to
 * a FrameLayout, and show rebuilds the list from BookDataManager's chapters each time and checks
 * the current one. Tapping a chapter, the area around the list or the more button hides it;
 * chapter taps and the more button are also passed to the Listener.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 从左侧滑出的章节列表；点选章节后收起并通知监听者，点列表外也收起
 */
public class CatalogView implements AdapterView.OnItemClickListener, View.OnClickListener {

	public interface Listener {
		/** @param index 章节在阅读顺序中的下标 */
		void onChapterSelected(int index);

		/** 打开完整目录（含自测） */
		void onMoreCatalog();
	}

	private final Context context;
	private final View view;
	private final ListView list;
	private Listener listener;

	public CatalogView(Context context) {
		this.context = context;
		// Inflated without a parent and kept GONE; show has no visible effect until attachTo has
		// added it to a parent.
		view = LayoutInflater.from(context).inflate(R.layout.view_read_catalog, null);
		list = (ListView) view.findViewById(R.id.read_catalog_list);
		list.setOnItemClickListener(this);
		// The root view handles clicks, so a tap outside the list closes the overlay through
		// onClick.
		view.setOnClickListener(this);
		view.findViewById(R.id.read_catalog_more).setOnClickListener(this);
		view.setVisibility(View.GONE);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void attachTo(FrameLayout parent) {
		parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 按当前图书列出章节，选中正在读的一章
	 */
	public void show() {
		BookDataManager book = BookDataManager.getInstance();
		List<String> names = new ArrayList<String>();
		for (BookChapter chapter : book.getChapters()) {
			names.add(chapter.name);
		}
		((TextView) view.findViewById(R.id.read_catalog_title)).setText(book.bookName);
		// A new adapter on each show keeps names in step with getChapters, so a list position
		// equals a chapter index.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
		int current = book.getChapterIndex();
		// An index of -1 or past the end leaves nothing checked; for example, index 5 with only 5
		// names.
		if (current >= 0 && current < names.size()) {
			list.setItemChecked(current, true);
			list.setSelection(current);
		}
		view.setVisibility(View.VISIBLE);
		// bringToFront lifts the overlay above siblings added to the parent after it.
		view.bringToFront();
	}

	public boolean isShowing() {
		return view.getVisibility() == View.VISIBLE;
	}

	public void dismiss() {
		view.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		dismiss();
		if (listener != null) {
			// position is passed unchanged because the list has no header rows.
			listener.onChapterSelected(position);
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.read_catalog_more && listener != null) {
			listener.onMoreCatalog();
		}
	}
}
