/*
 * A list adapter over the class list. Each entry is drawn as a centered TextView, and the entry
 * whose id equals selectedClassId is highlighted. setSelectedClassId only stores the id, so the
 * caller must redraw the list before the highlight moves.
 */
package com.obdera.chinalawedu.ebook.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;

import java.util.ArrayList;

/**
 * 书城“更多专业”菜单：每格一个专业，当前专业高亮
 */
public class MajorAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<ClassInfo> classes;
	/**
	 * Null until it is set, and while it is null no row is highlighted.
	 */
	private String selectedClassId;

	public MajorAdapter(Context context, ArrayList<ClassInfo> classes) {
		this.context = context;
		this.classes = classes;
	}

	public void setSelectedClassId(String classId) {
		selectedClassId = classId;
	}

	@Override
	public int getCount() {
		return classes.size();
	}

	@Override
	public Object getItem(int position) {
		return classes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, so every style below is reset on each bind to
		// clear a previous row's highlight.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		ClassInfo info = classes.get(position);
		// The comparison starts from the row's id, so a null selection matches nothing.
		boolean selected = info.getClassId().equals(selectedClassId);
		view.setText(info.getClassName());
		view.setGravity(Gravity.CENTER);
		view.setPadding(10, 20, 10, 20);
		view.setSelected(selected);
		view.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
		view.setBackgroundColor(selected ? Color.rgb(0x20, 0x60, 0xC0) : Color.TRANSPARENT);
		return view;
	}
}
