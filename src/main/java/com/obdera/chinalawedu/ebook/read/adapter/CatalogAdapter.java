/*
 * Expandable list adapter for the book catalog. groups and children are parallel lists, with
 * children.get(i) holding the entries under groups.get(i). Group and child rows both come from the
 * static row method, which ExamAdapter also uses; it indents by level and shows a flag for
 * readable entries. setData swaps both lists together and notifies the list.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;

import java.util.List;

/**
 * 目录：组为编和章，子项为章下的节（两个列表下标对应）；按级缩进，可试读的行带"试读"标记
 */
public class CatalogAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private List<CatalogItem> groups;
	private List<List<CatalogItem>> children;

	public CatalogAdapter(Context context, List<CatalogItem> groups, List<List<CatalogItem>> children) {
		this.context = context;
		this.groups = groups;
		this.children = children;
	}

	public void setData(List<CatalogItem> groups, List<List<CatalogItem>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Null groups show an empty catalog.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// children must have an entry for every group index; a shorter or null list throws here.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they do not survive setData.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(context, groups.get(groupPosition), convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(context, children.get(groupPosition).get(childPosition), convertView, parent);
	}

	/**
	 * 目录行，自测列表共用
	 */
	static View row(Context context, CatalogItem item, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_read_catalog, parent, false);
		// The indent is level times 16 dp, converted to pixels; for example, level 2 at density
		// 1.5 gives 48 px of left padding.
		int indent = (int) (item.getLevel() * 16 * context.getResources().getDisplayMetrics().density);
		// Only the left padding is replaced and the other paddings are kept, so a recycled row
		// always gets the indent of its current item.
		row.setPadding(indent, row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
		((TextView) row.findViewById(R.id.catalog_title)).setText(item.getName());
		// The readable flag is shown or hidden on every bind, so recycled rows never keep a stale
		// flag.
		row.findViewById(R.id.catalog_flag).setVisibility(item.isReadable() ? View.VISIBLE : View.GONE);
		return row;
	}
}
