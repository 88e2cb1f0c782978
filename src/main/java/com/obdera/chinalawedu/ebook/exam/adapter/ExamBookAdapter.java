/*
 * Feeds a list view with exam books or papers. Each row inflates item_exam_book and shows the
 * entry's name and a "共N题" question count. setData swaps in a new list and redraws at once, and a
 * null list gives an empty view.
 */
package com.obdera.chinalawedu.ebook.exam.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.exam.entity.ExamBook;

import java.util.ArrayList;

/**
 * 考试用书、试卷列表
 */
public class ExamBookAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<ExamBook> books;

	public ExamBookAdapter(Context context, ArrayList<ExamBook> books) {
		this.context = context;
		this.books = books;
	}

	public void setData(ArrayList<ExamBook> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a layout is inflated only when the list hands back no old row, and
		// the texts are then overwritten either way.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_exam_book, null);
		}
		ExamBook book = books.get(position);
		((TextView) convertView.findViewById(R.id.exam_book_name)).setText(book.name);
		((TextView) convertView.findViewById(R.id.exam_book_count)).setText("共" + book.quesCount + "题");
		return convertView;
	}
}
