// Stand-in for the maker's push library: the list of the push history, newest first.
package com.obdera.frame.jpush.history;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;

/**
 * Shows the rows of the app's history provider (content://&lt;package&gt;.jpush.history) and marks them
 * read while it is shown. The list offers the host activity's context menu.
 */
public class MsgListFragment extends ListFragment {

	private SimpleCursorAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂无消息");
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	/** Reloads the list when it is shown; a hidden list reloads on its next resume. */
	public void refresh() {
		if (isResumed()) {
			load();
		}
	}

	public void deleteMessage(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		getActivity().getContentResolver().delete(historyUri(), "_id=?",
				new String[] { String.valueOf(adapter.getItemId(position)) });
	}

	/** Opens the message's link in the app's web page. */
	public void executeMessage(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		Cursor cursor = (Cursor) adapter.getItem(position);
		String url = cursor.getString(cursor.getColumnIndex("url"));
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(getActivity(), getActivity().getPackageName() + ".jpush.WebActivity");
		intent.putExtra("Title", cursor.getString(cursor.getColumnIndex("title")));
		intent.putExtra("Url", url);
		startActivity(intent);
	}

	private void load() {
		Cursor cursor = getActivity().getContentResolver().query(historyUri(),
				new String[] { "_id", "title", "content", "url" }, null, null, "date DESC, _id DESC");
		if (cursor == null) {
			return;
		}
		// fills the cursor before the rows are marked read
		cursor.getCount();
		if (adapter == null) {
			adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, cursor,
					new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 }, 0);
			setListAdapter(adapter);
		} else {
			adapter.changeCursor(cursor);
		}
		ContentValues values = new ContentValues();
		values.put("state", true);
		getActivity().getContentResolver().update(historyUri(), values, "package=? AND state=?",
				new String[] { getActivity().getPackageName(), "0" });
	}

	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.changeCursor(null);
		}
		super.onDestroy();
	}

	private Uri historyUri() {
		return Uri.parse("content://" + getActivity().getPackageName() + ".jpush.history");
	}
}
