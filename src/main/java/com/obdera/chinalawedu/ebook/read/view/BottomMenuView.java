/*
 * Wraps the reading page's bottom menu layout. The constructor inflates it and makes this object
 * the click handler for its seven buttons, and onClick turns each button id into one Listener
 * callback. show and hide slide the bar in and out, and each does nothing when the bar is already
 * in that state.
 */
package com.obdera.chinalawedu.ebook.read.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obdera.chinalawedu.ebook.R;

/**
 * 阅读页底栏：目录、书签、笔记、高亮、波浪线、搜索、设置
 */
public class BottomMenuView implements View.OnClickListener {

	public interface Listener {
		void onCatalog();

		void onBookmarks();

		void onNotes();

		void onMarks();

		void onWaves();

		void onSearch();

		void onSettings();
	}

	private final View view;
	private Listener listener;

	public BottomMenuView(Context context) {
		// Inflated without a parent; the caller adds getView() to its own layout.
		view = LayoutInflater.from(context).inflate(R.layout.view_read_bottom_menu, null);
		int[] ids = { R.id.read_menu_catalog, R.id.read_menu_bookmarks, R.id.read_menu_notes,
				R.id.read_menu_marks, R.id.read_menu_waves, R.id.read_menu_search, R.id.read_menu_settings };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
	}

	public View getView() {
		return view;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void show() {
		// Checking visibility first keeps a repeated show from restarting the slide-in animation.
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_bottom_in));
		}
	}

	public void hide() {
		// A repeated hide on an already hidden bar plays no slide-out animation.
		if (view.getVisibility() == View.VISIBLE) {
			view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.push_bottom_out));
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setListener are ignored.
		if (listener == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.read_menu_catalog) {
			listener.onCatalog();
		} else if (id == R.id.read_menu_bookmarks) {
			listener.onBookmarks();
		} else if (id == R.id.read_menu_notes) {
			listener.onNotes();
		} else if (id == R.id.read_menu_marks) {
			listener.onMarks();
		} else if (id == R.id.read_menu_waves) {
			listener.onWaves();
		} else if (id == R.id.read_menu_search) {
			listener.onSearch();
		} else if (id == R.id.read_menu_settings) {
			listener.onSettings();
		}
	}
}
