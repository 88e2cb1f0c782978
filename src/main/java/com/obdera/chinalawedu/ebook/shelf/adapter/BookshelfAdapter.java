/*
 * Binds each ShelfBook to a row showing its name, a download state label and a progress bar, and
 * hands taps and long presses back to BookshelfActivity. The state and saved byte counts come from
 * the book's EbookInfo as read from the shelf database. Live percentages pushed through
 * updateProgress take precedence over those saved counts. setData and updateProgress both call
 * notifyDataSetChanged, so every visible row is rebuilt on each progress tick.
 */
package com.obdera.chinalawedu.ebook.shelf.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.ui.BookshelfActivity;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书架上的书：书名、下载状态和进度。点一下交给书架处理（下载、暂停、继续或阅读），长按弹出菜单
 */
public class BookshelfAdapter extends BaseAdapter {
	/**
	 * Indexed by EbookInfo status; per DownloadDatabase, 1 is finished, 2 downloading and 4
	 * paused, and index 3 shows no label.
	 */
	private static final String[] STATES = { "未下载", "已下载", "下载中", "", "已暂停" };

	private final Context context;
	private final BookshelfActivity fragment;
	private List<ShelfBook> books;
	/**
	 * Latest percent per book id, filled only by updateProgress; setData leaves it as it is, so a
	 * book keeps its last live percent across list reloads.
	 */
	private final Map<String, Integer> percents = new HashMap<String, Integer>();

	public BookshelfAdapter(Context context, List<ShelfBook> books, BookshelfActivity fragment) {
		this.context = context;
		this.books = books;
		this.fragment = fragment;
	}

	public void setData(List<ShelfBook> books) {
		this.books = books;
		notifyDataSetChanged();
	}

	/** 下载中的书的进度（百分比） */
	public void updateProgress(String bookId, int percent) {
		percents.put(bookId, percent);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as an empty shelf rather than failing.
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
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bookshelf, null);
		}
		final ShelfBook book = books.get(position);
		EbookInfo info = book.getEbookInfo();
		Integer percent = percents.get(book.getBookId());
		// -1 marks a book with no EbookInfo; such a row gets an empty label and a hidden progress
		// bar.
		int status = info == null ? -1 : info.getStatus();
		((TextView) convertView.findViewById(R.id.shelf_book_name)).setText(book.getBookName());
		((TextView) convertView.findViewById(R.id.shelf_book_state)).setText(status < 0 ? ""
				: STATES[status] + (status == 2 && percent != null ? " " + percent + "%" : ""));
		ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.shelf_book_progress);
		// The bar shows only while downloading (2) or paused (4); for status 2 with percent 37 the
		// label reads the downloading text plus " 37%".
		progress.setVisibility(status == 2 || status == 4 ? View.VISIBLE : View.GONE);
		// 没有收到进度时（重新打开书架后）按记下的字节数算，下载占进度的90%，同下载服务
		progress.setProgress(percent != null ? percent
				: info != null && info.getSize() > 0 ? (int) (info.getDownloadedSize() * 90L / info.getSize()) : 0);
		// Listeners are set again on every bind so a recycled row always acts on the book it
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onBookClick(book);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				fragment.onBookSelected(book);
				// Returning true consumes the long press so the plain click listener doesn't fire
				// as well.
				return true;
			}
		});
		return convertView;
	}
}
