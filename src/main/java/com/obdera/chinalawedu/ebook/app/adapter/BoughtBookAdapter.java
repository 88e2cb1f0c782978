/*
 * Lists the user's bought books, one row per ShelfBook, each row with a download button and a
 * remove button. Both clicks go to the AlreadyBuyBooksActivity passed in, through downloadBook and
 * removeBook, which receive that row's book id. updateBooks swaps in a new list and re-reads the
 * user's shelf through ShelfBookChecker. Only rows whose book is on the shelf show the remove
 * button, so call updateBooks again after the shelf changes.
 */
package com.obdera.chinalawedu.ebook.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.ui.AlreadyBuyBooksActivity;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购图书：每本书可下载（放回书架）；在书架上的可以移出书架
 */
public class BoughtBookAdapter extends BaseAdapter {

	private final Context context;
	private final String uid;
	private final AlreadyBuyBooksActivity fragment;
	private List<ShelfBook> books;
	/** 在书架上的书 */
	private final List<String> shelfIds = new ArrayList<String>();

	public BoughtBookAdapter(Context context, String uid, List<ShelfBook> books, AlreadyBuyBooksActivity fragment) {
		this.context = context;
		this.uid = uid;
		this.fragment = fragment;
		updateBooks(books);
	}

	public void updateBooks(List<ShelfBook> books) {
		this.books = books;
		// Cleared first so that a book taken off the shelf since the last call loses its remove
		// button.
		shelfIds.clear();
		for (ShelfBook book : new ShelfBookChecker(context).getBooks(uid)) {
			shelfIds.add(book.getBookId());
		}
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bought_book, parent, false);
		}
		// A fresh listener is set on every bind, so the captured id always belongs to the book
		// this recycled row now shows.
		final String bookId = books.get(position).getBookId();
		((TextView) convertView.findViewById(R.id.bought_name)).setText(books.get(position).getBookName());
		convertView.findViewById(R.id.bought_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.downloadBook(bookId);
			}
		});
		View remove = convertView.findViewById(R.id.bought_remove);
		// Set in both directions because a recycled row may still carry the visibility of the book
		// it showed before.
		remove.setVisibility(shelfIds.contains(bookId) ? View.VISIBLE : View.GONE);
		remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.removeBook(bookId);
			}
		});
		return convertView;
	}
}
