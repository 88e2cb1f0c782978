/*
 * Shows the majors two to a row: each ClassGroup fills a first and a second TextView. Clicking a
 * major calls loadBooksForClass with that major's class id. The call goes to the context, so the
 * context must be a LeadMajorActivity or the click fails on the cast.
 */
package com.obdera.chinalawedu.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.ClassGroup;
import com.obdera.chinalawedu.ebook.app.entity.ClassInfo;
import com.obdera.chinalawedu.ebook.app.ui.LeadMajorActivity;

import java.util.List;

/**
 * 选专业：每行两个专业，点一个就为它取书
 */
public class MajorAdapter extends BaseAdapter {

	private final List<ClassGroup> groups;
	private final Context context;

	public MajorAdapter(List<ClassGroup> groups, Context context) {
		this.groups = groups;
		this.context = context;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lead_major, parent, false);
		}
		bind((TextView) convertView.findViewById(R.id.major_first), groups.get(position).getFirst());
		bind((TextView) convertView.findViewById(R.id.major_second), groups.get(position).getSecond());
		return convertView;
	}

	private void bind(TextView view, final ClassInfo info) {
		// INVISIBLE rather than GONE keeps the empty slot's space in the row. For example,
		// CategoryLoader.getGroups gives 5 classes a third row whose second is null.
		view.setVisibility(info == null ? View.INVISIBLE : View.VISIBLE);
		if (info == null) {
			return;
		}
		// Text and listener are set again on every bind because rows are recycled between
		// positions.
		view.setText(info.getClassName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LeadMajorActivity) context).loadBooksForClass(info.getClassId());
			}
		});
	}
}
