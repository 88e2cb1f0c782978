/*
 * Shows one book's name, discounted and original price and cover, and offers either to buy it or
 * to validate a book card for it. The book is looked up again in the shelf store by the "bookid"
 * extra on every resume, with the serialized "book" extra as a fallback, so returning to this
 * screen shows current data. Buying adds the book to the cart only when it is not already there,
 * then opens the selected-items screen and closes this one. Validation passes the current book on
 * and keeps this screen open.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.chinalawedu.ebook.shopping.ui.BookCardValidateActivity;
import com.obdera.chinalawedu.ebook.shopping.ui.HasSelectedActivity;
import com.obdera.lib.util.HttpUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReadBuyActivity extends AppBaseActivity {
	private ReadBuyActivity self;
	private TextView bookNameView;
	private TextView priceView;
	private TextView originalPriceView;
	private Button buyButton;
	private Button verifyButton;
	private ImageView coverImage;
	private String bookId;
	private ShelfBookChecker bookManager;
	private OrderManager shoppingManager;
	private ShelfBook book;
	private DisplayImageOptions imageOptions;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener;
	private Button backButton;
	private TextView titleView;

	@Override
	protected void onResume() {
		super.onResume();
		refreshBookInfo();
	}

	/**
	 * With no bookId the lookup is skipped and book keeps its earlier value, which is null on
	 * first load, so nothing is filled in. The "book" extra is read only when bookId is set but
	 * the store has no match.
	 */
	private void refreshBookInfo() {
		if (!HttpUtils.isEmpty(bookId)) {
			book = bookManager.getBookById(bookId);
			if (book == null) {
				book = (ShelfBook) getIntent().getSerializableExtra("book");
			}
		}

		if (book != null) {

			bookNameView.setText(book.getBookName());
			Resources resources = self.getResources();
			// rate_price and origi_price are format strings that take the price value as their
			// argument.
			priceView.setText(String.format(resources.getString(R.string.rate_price), book.getPrice()));
			originalPriceView.setText(String.format(resources.getString(R.string.origi_price), book.getOriginalPrice()));

			ImageLoader.getInstance().displayImage(book.getCoverUrl(), coverImage, imageOptions, displayListener);
		}

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_readbuy_main);
	}

	@Override
	protected void initData() {
		self = this;
		bookManager = new ShelfBookChecker(self);
		shoppingManager = new OrderManager(self);
		bookId = getIntent().getStringExtra("bookid");
		// The same placeholder serves while loading and for an empty URI. RGB_565 uses 2 bytes per
		// pixel instead of ARGB_8888's 4, and covers are cached both in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_book).showImageForEmptyUri(R.drawable.img_book).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).build();
		displayListener = new FadeInDisplayListener();
	}

	@Override
	protected void findViews() {
		bookNameView = (TextView) findViewById(R.id.read_bookname);
		priceView = (TextView) findViewById(R.id.read_bookprice);
		originalPriceView = (TextView) findViewById(R.id.original_price);
		// setFlags replaces every existing paint flag, so anti-aliasing is set again alongside the
		// strike-through.
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		buyButton = (Button) findViewById(R.id.read_buy);
		verifyButton = (Button) findViewById(R.id.read_verify);
		coverImage = (ImageView) findViewById(R.id.readbuy_image);
		backButton = (Button) findViewById(R.id.head_left);
		backButton.setVisibility(View.VISIBLE);
		titleView = (TextView) findViewById(R.id.head_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("提醒");
		
	}

	@Override
	protected void bindListeners() {
		buyButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_buy:
			// 先添加到购物车，再跳转已选页面
			if (book != null) {
				// Checking the cart first keeps a repeated tap from adding the same book twice.
				if (!shoppingManager.isInCart(bookId)) {// 没有该书，再添加
					CartHelper.addToCart(self, book.getBookId(), book.getBookName(), book.getPrice(), book.getOriginalPrice(), book.getCoverUrl());
				}
				startActivity(new Intent(self, HasSelectedActivity.class));
				finish();
			} else {
				TipHelper.showTip(self, R.drawable.tips_error, R.string.read_buy_error);
			}

			break;

		case R.id.read_verify:
			Intent intent = new Intent(self, BookCardValidateActivity.class);
			intent.putExtra("book", book);
			startActivity(intent);
			break;
		case R.id.head_left:
			finish();
			break;
		default:
			break;
		}
		super.onClick(v);

	}

	@Override
	protected void loadData() {

	}

	// 图片动画
	private static class FadeInDisplayListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so it is shared by every instance and every loading thread;
		 * URIs are only ever added, never removed.
		 */
		static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedImageUris.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedImageUris.add(imageUri);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
