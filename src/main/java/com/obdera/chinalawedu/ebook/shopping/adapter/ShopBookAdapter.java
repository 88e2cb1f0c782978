/*
 * An adapter over one category's books in the shop. Each row loads the cover through ImageLoader
 * and shows the name, the rate price and a struck-through original price. Tapping "add to cart"
 * passes the book and the row's cover ImageView to the CartListener, which the constructor
 * requires.
 */
package com.obdera.chinalawedu.ebook.shopping.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;

import java.util.List;

/**
 * 书城一个分类的书：封面、书名、价格、原价和“加入购物车”
 */
public class ShopBookAdapter extends BaseAdapter {

	/** 点了某行的“加入购物车”；cover是该行的封面 */
	public interface CartListener {
		void onAddToCart(ShelfBook book, ImageView cover);
	}

	private final Context context;
	private final List<ShelfBook> books;
	/**
	 * Called on every "add to cart" tap with no null check, so it must not be null.
	 */
	private final CartListener cartListener;
	/**
	 * The options are shared by all rows: img_book is shown while loading, for an empty URL and on
	 * failure, and images are cached in memory and on disk.
	 */
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.img_book).showImageForEmptyUri(R.drawable.img_book)
			.showImageOnFail(R.drawable.img_book).cacheInMemory(true).cacheOnDisk(true).build();

	public ShopBookAdapter(Context context, List<ShelfBook> books, CartListener cartListener) {
		this.context = context;
		this.books = books;
		this.cartListener = cartListener;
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
				: LayoutInflater.from(context).inflate(R.layout.item_shop_book, parent, false);
		final ShelfBook book = books.get(position);
		final ImageView cover = (ImageView) view.findViewById(R.id.book_cover);
		// Called on every bind, so a recycled cover ImageView switches to this row's image.
		ImageLoader.getInstance().displayImage(book.getCoverUrl(), cover, options);
		((TextView) view.findViewById(R.id.book_name)).setText(book.getBookName());
		((TextView) view.findViewById(R.id.book_price)).setText(
				context.getString(R.string.rate_price, book.getPrice()));
		TextView original = (TextView) view.findViewById(R.id.book_original_price);
		original.setText(context.getString(R.string.origi_price, book.getOriginalPrice()));
		// setFlags replaces all paint flags, so strike-through and anti-aliasing are the only
		// flags left on this text.
		original.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		view.findViewById(R.id.book_add_cart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's own cover view is passed along together with the book.
				cartListener.onAddToCart(book, cover);
			}
		});
		return view;
	}
}
