/*
 * List adapter for bookmarks that reuses the note row layout: it hides the sign view and fills in
 * the summary, the page label and the time. While editing is true, each row shows a delete control
 * whose tag carries the row position, and clicks on it are forwarded to the registered callback.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.read.data.Bookmark;

import java.util.List;

/**
 * 书签列表：摘要、页码和时间；编辑状态下每行带删除按钮
 */
public class BookmarkAdapter extends BaseAdapter implements View.OnClickListener {

	/** 行上的删除按钮被点击 */
	public interface Callback {
		void onDelete(int position);
	}

	/** 编辑状态 */
	public boolean editing;
	private final List<Bookmark> bookmarks;
	private Callback callback;

	/**
	 * @param bookmarks 可为null，即没有书签
	 */
	public BookmarkAdapter(List<Bookmark> bookmarks) {
		this.bookmarks = bookmarks;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// A null list shows as empty, which keeps getItem and getView, both of which assume a
		// non-null list, from being called.
		return bookmarks == null ? 0 : bookmarks.size();
	}

	@Override
	public Object getItem(int position) {
		return bookmarks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_note, parent, false);
		Bookmark bookmark = bookmarks.get(position);
		// The shared note layout's sign view is hidden because bookmark rows have no marked
		// excerpt to draw.
		row.findViewById(R.id.note_sign).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.note_content)).setText(bookmark.getSummary());
		((TextView) row.findViewById(R.id.note_time)).setText(bookmark.getPageLabel() + "  " + bookmark.getTime());
		View delete = row.findViewById(R.id.note_action);
		delete.setVisibility(editing ? View.VISIBLE : View.GONE);
		// The position is tagged again on each bind because recycled rows move between positions.
		// A change to editing shows only after the list rebinds.
		delete.setTag(position);
		delete.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (callback != null) {
			// Unboxes the tag set in getView back to the row position; with no callback set, the
			// click does nothing.
			callback.onDelete((Integer) v.getTag());
		}
	}
}
