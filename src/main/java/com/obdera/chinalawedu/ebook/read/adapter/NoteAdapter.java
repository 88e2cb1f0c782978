/*
 * List adapter for reading notes using the note row layout: the sign view draws the marked
 * excerpt, with the note text below it (hidden when empty) and the time. allChecked turns on
 * selection mode, showing a check box on each row whose state comes from the checked set; entering
 * the mode selects every note. A click on a whole row reports its position to the item listener.
 */
package com.obdera.chinalawedu.ebook.read.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.read.data.ReadNote;
import com.obdera.chinalawedu.ebook.read.view.SignShowView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 笔记列表：摘录由SignShowView画出，其下为笔记内容和时间。选择模式下每行带勾选框，进入时全部勾选
 */
public class NoteAdapter extends BaseAdapter implements View.OnClickListener {

	/** 点击一行 */
	public interface ItemListener {
		void onItemClick(NoteAdapter adapter, int position);
	}

	/** 选择模式 */
	public boolean allChecked;
	/** 选择模式下勾选的项 */
	public final Set<ReadNote> checked = new HashSet<ReadNote>();
	private final List<ReadNote> notes;
	private ItemListener listener;

	/**
	 * @param notes 可为null，即没有数据
	 */
	public NoteAdapter(List<ReadNote> notes) {
		this.notes = notes;
	}

	public void setItemListener(ItemListener listener) {
		this.listener = listener;
	}

	/**
	 * 进入（全选）或退出选择模式
	 */
	public void setAllChecked(boolean allChecked) {
		this.allChecked = allChecked;
		// The set is cleared whenever the mode is entered or left, so earlier selections never
		// carry over.
		checked.clear();
		if (allChecked && notes != null) {
			checked.addAll(notes);
		}
		notifyDataSetChanged();
	}

	public void toggle(int position) {
		// remove returns false when the note was not selected, and then the note is added;
		// membership uses ReadNote's equals and hashCode, as HashSet does.
		if (!checked.remove(notes.get(position))) {
			checked.add(notes.get(position));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as empty, so the position-based methods are only reached when notes is
		// non-null.
		return notes == null ? 0 : notes.size();
	}

	@Override
	public Object getItem(int position) {
		return notes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_note, parent, false);
		ReadNote note = notes.get(position);
		((SignShowView) row.findViewById(R.id.note_sign)).setSign(note);
		TextView content = (TextView) row.findViewById(R.id.note_content);
		content.setText(note.content);
		// An empty or null note text hides the view, so highlight-only entries take no space.
		content.setVisibility(TextUtils.isEmpty(note.content) ? View.GONE : View.VISIBLE);
		((TextView) row.findViewById(R.id.note_time)).setText(note.time);
		CheckBox check = (CheckBox) row.findViewById(R.id.note_check);
		check.setVisibility(allChecked ? View.VISIBLE : View.GONE);
		// The check state is set on every bind so that a recycled row does not keep another note's
		// mark.
		check.setChecked(checked.contains(note));
		// The whole row is the click target, and its tag holds the current position for onClick.
		row.setTag(position);
		row.setOnClickListener(this);
		return row;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick(this, (Integer) v.getTag());
		}
	}
}
