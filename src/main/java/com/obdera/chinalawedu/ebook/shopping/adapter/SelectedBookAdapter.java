/*
 * An adapter over the books in the cart. Each row shows the title and the rate price and has a
 * delete button. A delete tap is passed to the optional ItemListener, which is expected to remove
 * the book and hand a new list to setBooks for redrawing.
 */
package com.obdera.chinalawedu.ebook.shopping.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.List;

/**
 * 购物车中的书：书名、报价和删除
 */
public class SelectedBookAdapter extends BaseAdapter {

	/** 行上的操作 */
	public interface ItemListener {
		void onDelete(EbookInfo book);
	}

	private final Context context;
	/**
	 * Not final, because setBooks replaces the whole list.
	 */
	private List<EbookInfo> books;
	private ItemListener itemListener;

	public SelectedBookAdapter(List<EbookInfo> books, Context context) {
		this.books = books;
		this.context = context;
	}

	/**
	 * Optional; while it is unset, delete taps are ignored.
	 */
	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

	/**
	 * Replaces the list and asks the list view to redraw from it.
	 */
	public void setBooks(List<EbookInfo> books) {
		this.books = books;
		notifyDataSetChanged();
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
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_selected_book, parent, false);
		final EbookInfo book = books.get(position);
		((TextView) view.findViewById(R.id.selected_name)).setText(book.getTitle());
		((TextView) view.findViewById(R.id.selected_price)).setText(
				context.getString(R.string.rate_price, book.getPrice()));
		// A new listener is bound per row, so delete always targets the book currently shown in
		// the row, even in a recycled view.
		view.findViewById(R.id.selected_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is checked on each tap, so setting it after the rows are drawn
				// still takes effect.
				if (itemListener != null) {
					itemListener.onDelete(book);
				}
			}
		});
		return view;
	}
}
