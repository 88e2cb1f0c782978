/*
 * An adapter over the books that can be chosen for a book card. Each row shows the product name
 * and the rate price. Tapping a row sets RESULT_OK with an intent carrying productID and the book,
 * then finishes the hosting activity.
 */
package com.obdera.chinalawedu.ebook.shopping.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;

import java.util.ArrayList;

/**
 * 图书卡可选的书；选中一本即把它作为结果（"productID"、"book"）返回
 */
public class SelectBookAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<ShelfBook> books;

	public SelectBookAdapter(Activity activity, ArrayList<ShelfBook> books) {
		this.activity = activity;
		this.books = books;
	}

	@Override
	public int getCount() {
		return books.size();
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
		// item_select_book is inflated only when there is no view to recycle.
		View view = convertView != null ? convertView
				: LayoutInflater.from(activity).inflate(R.layout.item_select_book, parent, false);
		final ShelfBook book = books.get(position);
		((TextView) view.findViewById(R.id.select_name)).setText(book.getProductName());
		((TextView) view.findViewById(R.id.select_price)).setText(
				activity.getString(R.string.rate_price, book.getPrice()));
		// A new listener is set on every bind, so a recycled row always returns the book at its
		// current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("productID", book.getProductId());
				// putExtra with an object requires ShelfBook to be Parcelable or Serializable.
				data.putExtra("book", book);
				activity.setResult(Activity.RESULT_OK, data);
				activity.finish();
			}
		});
		return view;
	}
}
