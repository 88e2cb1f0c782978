/*
 * Shows the store page for one book and drives buying and reading it. loadProductDetail sends a
 * signed request, and refreshView then fills in the price, rating, up to two comments, up to two
 * similar books and the buy/read buttons. The description and the catalog are two tabs that switch
 * on a tab tap or a horizontal fling, with an indicator line that slides by half the screen width.
 * The catalog comes from a local catalog file under the purchased or trial folder when one exists,
 * and otherwise from a signed directory request. Adding to the cart flies a shrinking copy of the
 * cover onto the cart icon in a window overlay.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.task.BookSyncTask;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.read.adapter.CatalogAdapter;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.BookDataManager;
import com.obdera.chinalawedu.ebook.read.data.CatalogChapter;
import com.obdera.chinalawedu.ebook.read.data.CatalogItem;
import com.obdera.chinalawedu.ebook.read.data.CatalogSection;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.shopping.entity.BookComment;
import com.obdera.chinalawedu.ebook.shopping.request.EbookDirectoryRequest;
import com.obdera.chinalawedu.ebook.shopping.request.ProductDetailRequest;
import com.obdera.chinalawedu.ebook.shopping.util.CartHelper;
import com.obdera.chinalawedu.ebook.view.MyExpandListView;
import com.obdera.chinalawedu.ebook.view.circle.CircleImageView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 显示书详细描述
 */
public class BookDetailsActivity extends AppBaseActivity implements GestureDetector.OnGestureListener, View.OnTouchListener {

	/** desc & catalog animation */
	Animation inRightAnim, inLeftAnim, outRightAnim, outLeftAnim;

	/** touch gesture */
	GestureDetector gestureDetector;

	/**
	 * Assigned to this in initData; it is the context for the tips, intents, adapters and
	 * animation loads used below.
	 */
	BookDetailsActivity activity;

	private TextView headTitle;//页头标题
	private Button headLeftButton;//页头左按钮
	private TextView bookNameView;
	private TextView priceView;//价格
	private TextView originalPriceView;//原价
	private TextView commentCountView;//评论数
	private ImageView bookIconView;
	/**　catalog ListView */
	MyExpandListView catalogList;
	private Button putCarButton;//加入购物车按钮
	private Button purchasedButton; //已购
	private Button alreadyInCarButton;//已加入购物车
	private Button tryReadButton;//试读按钮
	RelativeLayout comment0Layout; //评论项1
	TextView descTextView;//图书描述
	private LinearLayout progressLayout;
	private TextView loadingText;
	private ImageView loadingIcon;

	ViewGroup animLayout;
	private Button readButton;//阅读按钮
	/**
	 * bookId, bookName, coverUrl and classId are copied from the book extra of the starting intent
	 * in initData and stay null when that extra is missing.
	 */
	String bookId;
	String bookName;
	private String coverUrl;
	private File bookFile;
	/**
	 * True only when the shelf checker reports the book as purchased for the current user;
	 * onResume recomputes it each time the page becomes visible.
	 */
	boolean bought; //是否已购买
	private BookDataManager bookInfo;

	/**
	 * Filled by buildCatalog as parallel lists: entry n of catalogChildren holds the level-3 items
	 * under group n of catalogItems, so both lists must grow together.
	 */
	List<CatalogItem> catalogItems;
	List<List<CatalogItem>> catalogChildren;
	private CatalogAdapter catalogAdapter;
	ShelfBook book;
	private ShelfBookChecker shelfDao;
	private DisplayImageOptions imageOptions;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageListener;
	private TextView descToggleView;
	private String classId;
	private ShelfBook bookFromIntent;

	private int halfWidth;
	private TextView descTab;//图书描述
	private TextView catalogTab;//目录
	TextView user0NameView;
	TextView user0CommentView;
	CircleImageView user0Icon;//评论人Icon
	RelativeLayout comment1Layout;
	TextView user1NameView;
	TextView user1CommentView;
	CircleImageView user1Icon;//评论人Icon
	LinearLayout commentLayout;//评论Layout
	LinearLayout alikeLayout;//相似推荐Layout
	LinearLayout alike0Layout;
	ImageView alikeBook0Pic;
	TextView alikeBook0Name;
	LinearLayout alike1Layout;//相似推荐Layout
	ImageView alikeBook1Pic;
	TextView alikeBook1Name;
	LinearLayout descCatLayout;//描述与目录Layout
	ScrollView scrollView;
	LinearLayout descLayout;//图书描述Layout
	FrameLayout catalogFrame;//目录ListView
	RelativeLayout cartLayout;//购物车layout
	TextView cartCountView;//购物车数量
	ImageView cartIcon;
	ImageView switchLine;

	/**
	 * Messages still queued here are removed in onDestroy so that none is handled after the
	 * activity is gone.
	 */
	private Handler handler = new BookDetailsHandler(this);

	/** 目录展开监听器 */
	private ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		@Override
		public void onGroupExpand(int groupPosition) {
			// Collapses every group except the one just opened, so at most one catalog group is
			// expanded at a time.
			for (int i = 0; i < catalogAdapter.getGroupCount(); i++) {
				if (groupPosition != i)
					catalogList.collapseGroup(i);
			}
		}
	};

	/** 目录项目点击监听器 */
	private ExpandableListView.OnChildClickListener childClickListener = new CatalogChildClickListener(this);
	/**
	 * Becomes true only when the book's readable flag is "1" (see refreshView); the tab, read
	 * buttons and openBook all check it first.
	 */
	private boolean canRead = false;

	private int lineOffset = 0;
	/** 当前TAB */
	private int currentTab = 0;
	int animDuration = 100;
	
	/**
	 * Both lists stay null until they are assigned; refreshView leaves the similar-book and
	 * comment sections as they are while they are null.
	 */
	ArrayList<ShelfBook> alikeBooks = null;
	ArrayList<BookComment> comments = null;

	/**
	 * Picks the folder to load the catalog from, or shows a tip when the book cannot be read; the
	 * loading spinner is hidden on both paths.
	 */
	final void openBook() {
		if (canRead) {
			// The folder is external storage + purchased or trial path + "/" + bookId; the
			// purchased path is used only when the user is auto-logged-in and has bought the book.
			String sdCard = Environment.getExternalStorageDirectory().toString()
					+ File.separator;
			String dir = File.separator + bookId;
			if (PageExtra.isAutoLogin()) {
				if (bought) {//已经购买
					loadBookContent(sdCard + AppConfig.getPurchasedPath() + dir);
				} else {
					loadBookContent(sdCard + AppConfig.getTrialPath() + dir);
				}
			} else {
				loadBookContent(sdCard + AppConfig.getTrialPath() + dir);
			}

		} else {
			// Not readable: the tip is shown and the catalog list is shown again with whatever
			// items it already holds.
			TipHelper.showTip(activity,
					R.drawable.tips_error,
					R.string.shopping_booklist_taocan_mulu);
			refreshCatalog();
		}

		hideLoading();
	}

	/**
	 * When a book file is found under bookDir, the catalog is built locally; otherwise the
	 * directory is requested from the server.
	 */
	private void loadBookContent(final String bookDir) {
		// A null result (folder missing or no catalog file inside it) falls through to the server
		// request.
		bookFile = findBookFile(bookDir);
		if (bookFile != null && bookFile.exists()) {
			// The shared BookDataManager instance is loaded with this file and book id;
			// buildCatalog then reads its sections and readableCount.
			bookInfo = BookDataManager.getInstance();
			bookInfo.load(bookFile.getAbsolutePath(), bookId);
			buildCatalog();
			refreshCatalog();
		} else {
			// 生成目录
			String time = DateUtils.formatDate(new Date());
			// The same time string goes into both the signed text (bookId + time + personal key)
			// and the time parameter.
			String key = SignUtils.sign(bookId + time + AppConfig.getPersonalKey());

			Map<String, String> param = new HashMap<String, String>();
			param.put("pkey", key);
			param.put("time", time);
			param.put("ebookid", bookId);
			String url = HttpUtils.buildUrl(AppConfig.getApiUrl()
					+ "/newApi/bookshop/getEbookDirectory.shtm", param);
			// The request carries the login and purchase flags along with the book id; its result
			// goes to the directory listener and the error listener.
			EbookDirectoryRequest request = new EbookDirectoryRequest(
					bookId, PageExtra.isAutoLogin(), bought, url,
					new EbookDirectoryListener(this), new EbookDirectoryErrorListener(this));

			BaseApplication.getInstance().getRequestQueue().add(request);
		}
	}

	final void refreshCatalog() {
		// Reuses the adapter already on the list and hands it the new lists; an adapter is created
		// and attached only the first time.
		catalogAdapter = (CatalogAdapter) catalogList.getExpandableListAdapter();
		if (catalogAdapter == null) {
			catalogAdapter = new CatalogAdapter(activity, catalogItems, catalogChildren);
			catalogList.setAdapter(catalogAdapter);
		} else {
			catalogAdapter.setData(catalogItems, catalogChildren);
		}
	}

	/**
	 * Searches depth first and returns the first file whose lowercased name equals the configured
	 * catalog file name. A subdirectory is searched fully before the later entries of its parent.
	 * It returns null when the path does not exist, is not a directory, or holds no match.
	 */
	public File findBookFile(final String path) {
		File[] files = new File(path).listFiles();
		File localFile = null;

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					localFile = findBookFile(files[i].getAbsolutePath());
					if (localFile != null) {
						return localFile;
					}
				} else {
					// The name is lowercased before the comparison, so "Catalog.XML" matches a
					// configured name of "catalog.xml".
					String fileName = files[i].getName().toLowerCase();
					if (AppConfig.getCatalogFileName().equals(fileName)) {
						localFile = new File(files[i].getAbsolutePath());
						return localFile;
					}
				}
			}
		}
		return localFile;
	}

	/**
	 * Fills the page from book, so book must be set before this is called; also sets canRead and
	 * the button states.
	 */
	public void refreshView() {
		// Only the exact string "1" makes the book readable; nothing here sets canRead back to
		// false.
		if (!HttpUtils.isEmpty(book.getReadable())) {
			if ("1".equals(book.getReadable())) {
				canRead = true;
			}
		}

		//图书描述
		bookNameView.setText(bookName);
		Resources res = activity.getResources();
		priceView.setText(String.format(res.getString(R.string.rate_price), book.getPrice()));
		originalPriceView.setText(String.format(res.getString(R.string.origi_price), book.getOriginalPrice()));
		// The rating line is written only when both the praise rate and the comment count are
		// non-empty and not the literal text "null"; otherwise the view keeps its earlier text.
		if (!HttpUtils.isEmpty(book.getPraiseRate())) {
			if (!"null".equals(book.getPraiseRate())) {
				if (!HttpUtils.isEmpty(book.getCommentCount()) && !"null".equals(book.getCommentCount())) {
					commentCountView.setText("好评度：" + book.getPraiseRate() + "(" + book.getCommentCount() + ")");
				}
			}
		}
		// The shared cover options show the default book image while loading and for an empty URL;
		// the listener fades the image in the first time each URL finishes loading.
		ImageLoader.getInstance().displayImage(book.getCoverUrl(), bookIconView, imageOptions, imageListener);
		if (bought) {
			readButton.setVisibility(View.VISIBLE);
			tryReadButton.setVisibility(View.GONE);
			purchasedButton.setVisibility(View.VISIBLE);
			putCarButton.setVisibility(View.GONE);
			alreadyInCarButton.setVisibility(View.GONE);
		} else {
			tryReadButton.setVisibility(View.VISIBLE);
			readButton.setVisibility(View.GONE);
			updateBuyButtons();
		}
		// Posts message 0 to the page handler each time the view is refreshed, the same message
		// initViews posts.
		handler.sendEmptyMessage(0);

		// Avatars use their own options with the not-logged-in photo as the placeholder, unlike
		// the book covers.
		if (comments != null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.photo_notlogin)
					.showImageForEmptyUri(R.drawable.photo_notlogin)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();// 用户头像默认为R.drawable.photo_notlogin
			// Only the first two comments are shown; a third or later comment is ignored, and an
			// empty list leaves the comment section untouched.
			int itemCount = comments.size();
			if (itemCount > 0) {
				commentLayout.setVisibility(View.VISIBLE);
				if (itemCount == 1) {
					comment0Layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(comments.get(0).getUserIcon(), user0Icon, options, imageListener);

					user0NameView.setText(comments.get(0).getUserName().trim() + " " + "发表了评论");
					user0CommentView.setText(comments.get(0).getContent());
				}
				if (itemCount >= 2) {
					comment0Layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(comments.get(0).getUserIcon(), user0Icon, options, imageListener);

					user0NameView.setText(comments.get(0).getUserName().trim() + " " + "发表了评论");
					user0CommentView.setText(comments.get(0).getContent());

					comment1Layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(comments.get(1).getUserIcon(), user1Icon, options, imageListener);
					user1NameView.setText(comments.get(1).getUserName().trim() + " " + "发表了评论");
					user1CommentView.setText(comments.get(1).getContent());
				}
			}
		}
		// One similar book hides the second slot, two or more fill both slots, and an empty list
		// hides the whole section.
		if (alikeBooks != null) {
			int itemCount = alikeBooks.size();
			if (itemCount == 1) {
				ImageLoader.getInstance().displayImage(alikeBooks.get(0).getCoverUrl(), alikeBook0Pic, imageOptions, imageListener);
				alikeBook0Name.setText(alikeBooks.get(0).getBookName());
				alikeLayout.setVisibility(View.VISIBLE);
				alike1Layout.setVisibility(View.GONE);
			} else if (itemCount >= 2) {
				ImageLoader.getInstance().displayImage(alikeBooks.get(0).getCoverUrl(), alikeBook0Pic, imageOptions, imageListener);
				alikeBook0Name.setText(alikeBooks.get(0).getBookName());
				ImageLoader.getInstance().displayImage(alikeBooks.get(1).getCoverUrl(), alikeBook1Pic, imageOptions, imageListener);
				alikeBook1Name.setText(alikeBooks.get(1).getBookName());
				alikeLayout.setVisibility(View.VISIBLE);
			} else if (itemCount == 0) {
				alikeLayout.setVisibility(View.GONE);
			}
		}
		
		//重设ScrollView的位置
		scrollView.scrollTo(0, scrollView.getScrollY());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh shopping cart count
		CartHelper.refreshCartCount(this, cartCountView, cartLayout);
		// Checks the purchase again on every resume, for example after returning from checkout;
		// unlike initData, this check does not look at the auto-login flag.
		bought = new ShelfBookChecker(context).isBookPurchased(PageExtra.getUserId(), bookId);
		if (bought) {//已经购买
			readButton.setVisibility(View.VISIBLE);
			tryReadButton.setVisibility(View.GONE);
			purchasedButton.setVisibility(View.VISIBLE);
			putCarButton.setVisibility(View.GONE);
			alreadyInCarButton.setVisibility(View.GONE);
		} else {
			tryReadButton.setVisibility(View.VISIBLE);
			readButton.setVisibility(View.GONE);
			//加入购物车按钮
			updateBuyButtons();
		}
	}

	/**
	 * Used only for unbought books: it shows exactly one of add-to-cart or already-in-cart, and
	 * always hides the purchased button.
	 */
	private void updateBuyButtons() {
		OrderManager orderManager = new OrderManager(activity);
		if (orderManager.isInCart(bookId)) {//已经加入购物车
			alreadyInCarButton.setVisibility(View.VISIBLE);
			purchasedButton.setVisibility(View.GONE);
			putCarButton.setVisibility(View.GONE);
		} else {//尚未加入购物车
			putCarButton.setVisibility(View.VISIBLE);
			alreadyInCarButton.setVisibility(View.GONE);
			purchasedButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_putShoppingCar:
			// add book to shopping cart.
			CartHelper.addToCart(activity, bookId, bookName, book.getPrice(), book.getOriginalPrice(), coverUrl);
			// The button swap happens right after the cart write, so a second tap on the same spot
			// hits the already-in-cart button instead.
			updateBuyButtons();

			//get bookIcon location
			int location[] = new int[2];
			// The cover's window position and a drawing-cache bitmap of it give flyToCart the
			// start point and the image for the flying copy.
			bookIconView.getLocationInWindow(location);
			bookIconView.setDrawingCacheEnabled(true);
			Drawable bookIcon = toDrawable(bookIconView.getDrawingCache());
			flyToCart(bookIcon, location);
			CartHelper.refreshCartCount(this, cartCountView, cartLayout);
			break;
		case R.id.bt_purchased:
			// String.valueOf lets the forbidden value be compared as "1" whatever type the getter
			// returns; a value of 1 blocks reading.
			if (book != null && "1".equals(String.valueOf(book.getForbidden()))) {//值为1时图书不可阅读
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.book_not_read);
				break;
			}
			TipHelper.showTip(activity, R.drawable.tips_smile, R.string.bookdetails_book_isorder);
			break;
		case R.id.bt_alreadyInCar:
			TipHelper.showTip(activity, R.drawable.tips_smile, R.string.bookdetails_book_hasselect);
			break;
		case R.id.bt_tryRead:
			// Returning here, instead of breaking, also skips the super.onClick call at the end of
			// this method.
			if (!canRead) {// 图书是否可读,0不可读,1可读
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.shopping_booklist_taocan_shidu);
				return;
			}
			if (book != null && "1".equals(String.valueOf(book.getForbidden()))) {//值为1时图书不可阅读
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.book_not_read);
				return;
			}
			Intent i = new Intent(activity, ReadActivity.class);
			i.putExtra("bookId", bookId);
			i.putExtra("isBuy", bought);
			i.putExtra("bookName", bookName);
			saveRecentRead();
			startActivity(i);
			break;
		case R.id.bt_Read:
			if (!canRead) {// 图书是否可读,0不可读,1可读
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.shopping_booklist_taocan_yuedu);
				return;
			}
			if (book != null && "1".equals(String.valueOf(book.getForbidden()))) {//值为1时图书不可阅读
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.book_not_read);
				return;
			}
			saveRecentRead();
			Intent intent = new Intent(activity, ReadActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("isBuy", bought);
			intent.putExtra("bookName", bookName);
			startActivity(intent);
			break;
		case R.id.head_left:
			activity.finish();
			activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.book_detail_desc:
		case R.id.book_detail_open_desc_all:
			// Toggles on the label text: "全部" expands the text to 50 lines and changes the label
			// to "收起"; any other label shrinks it to 6 lines and sets "全部".
			if("全部".equals(descToggleView.getText().toString())){
				descTextView.setMaxLines(50);
				descToggleView.setText("收起");
			}else{
				descTextView.setMaxLines(6);
				descToggleView.setText("全部");
			}
			break;
		case R.id.alike0_ll:
			// Opens a new details page for the similar book and then finishes this one. When there
			// is no such book, the early return skips finish and the super.onClick call.
			if(alikeBooks != null && alikeBooks.size() >= 1){
				Intent it = new Intent(activity,BookDetailsActivity.class);
				it.putExtra("book", alikeBooks.get(0));
				startActivity(it);
			}else{
				return;
			}
			finish();
			break;
		case R.id.alike1_ll:
			if(alikeBooks != null && alikeBooks.size() >= 2){
				Intent its = new Intent(activity,BookDetailsActivity.class);
				its.putExtra("book", alikeBooks.get(1));
				startActivity(its);
			}else{
				return;
			}
			finish();
			break;
		case R.id.shopping_cart_rl:
			Intent selectedIntent = new Intent(this, HasSelectedActivity.class);
			startActivity(selectedIntent);
			break;
		default:
			break;
		}
		// Reached after each case that breaks; the returns above skip it.
		super.onClick(v);
	}

	/**
	 * Flattens bookInfo.sections into groups and children for the adapter. A named section becomes
	 * a level-1 group with an empty child list. Each named chapter becomes a level-2 group with
	 * its named sub-chapters as level-3 children. The chapterIndex counter also counts chapters
	 * whose name is empty, so readability follows each chapter's position in the book, not its
	 * position in the list.
	 */
	private void buildCatalog() {
		int currrentIndex = 0;

		// A readableCount that does not parse leaves the limit at 0, so no item is marked
		// readable.
		try {
			currrentIndex = Integer.parseInt(bookInfo.readableCount);// 可读章节数
		} catch (Exception e) {
		}

		catalogItems = new ArrayList<CatalogItem>();
		catalogChildren = new ArrayList<List<CatalogItem>>();

		int chapterIndex = 0;

		// With no loaded data or no sections, the loop does not run and both lists stay empty.
		int count = bookInfo == null ? 0 :
			(bookInfo.sections == null ? 0 : bookInfo.sections.size());

		for (int i = 0; i < count; i++) {
			CatalogSection section = bookInfo.sections.get(i);

			// An unnamed section adds no group; its chapters still follow as groups of their own.
			if (HttpUtils.isNotEmpty(section.name)) {
				CatalogItem item = new CatalogItem();
				item.setLevel(1);
				item.setName(section.name);
				item.setId(section.id);

				catalogItems.add(item);
				catalogChildren.add(new ArrayList<CatalogItem>());
			}

			for (CatalogChapter chapter : section.chapters) {
				// Skipped chapters still advance chapterIndex, keeping later chapters aligned with
				// readableCount.
				if (!HttpUtils.isNotEmpty(chapter.name)) {
					chapterIndex++;
					continue;
				}

				CatalogItem chapterItem = new CatalogItem();
				chapterItem.setLevel(2);
				chapterItem.setName(chapter.name);
				chapterItem.setId(chapter.id);
				chapterItem.setPageId(chapter.pageId);
				chapterItem.setChapterIndex(chapter.index);
				chapterItem.setChapterName(chapter.name);
				catalogItems.add(chapterItem);

				// 可读范围内的章节标记为可读
				if (chapterIndex < currrentIndex) {
					// Example: with readableCount "3", chapters 0, 1 and 2 and their sub-items are
					// marked readable, and chapter 3 onward is not.
					chapterItem.setReadable(true);
				}

				// Every chapter group gets a child list, even an empty one, so the two lists keep
				// the same length.
				ArrayList<CatalogItem> tmpChildren = new ArrayList<CatalogItem>();
				for (BookChapter chap : chapter.subChapters) {
					if (!HttpUtils.isNotEmpty(chap.name)) {
						continue;
					}

					CatalogItem item = new CatalogItem();
					item.setLevel(3);
					item.setName(chap.name);
					item.setId(chap.id);
					item.setPageId(chap.pageId);
					item.setChapterIndex(chapter.index);
					item.setChapterName(chapter.name);
					item.setSectionIndex(chap.index);
					tmpChildren.add(item);

					// Sub-items take the readability of their parent chapter.
					if (chapterIndex < currrentIndex) {
						item.setReadable(true);
					}
				}

				catalogChildren.add(tmpChildren);
				chapterIndex++;
			}

		}
	}

	/**
	 * Does nothing until book is set. Otherwise it records the buy state on the book (1 bought, 0
	 * not), syncs it on a background thread and updates its read time on the shelf.
	 */
	final void saveRecentRead() {
		if (book != null) {
			List<ShelfBook> shoppingCar = new ArrayList<ShelfBook>();
			book.setBuyState(bought ? 1 : 0);

			shoppingCar.add(book);
			// The one-book list and the handler go to BookSyncTask, which runs off the UI thread.
			new Thread(new BookSyncTask(activity, handler, shoppingCar, PageExtra.getUserId(), "BookDetailsActivity")).start();

			shelfDao.updateReadTime(book.getBookId());
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.shopping_book_details);
	}

	@Override
	protected void initData() {
		activity = this;
		shelfDao = new ShelfBookChecker(activity);
		// When the intent has no book, the page finishes right away; bookId and the other fields
		// stay null, and loadProductDetail returns early.
		bookFromIntent = (ShelfBook) getIntent().getSerializableExtra("book");
		if (bookFromIntent != null) {
			bookId = bookFromIntent.getBookId();
			bookName = bookFromIntent.getBookName();
			coverUrl = bookFromIntent.getCoverUrl();
			classId = bookFromIntent.getClassId();
			// A user who is not auto-logged-in is always treated as not having bought the book.
			if(PageExtra.isAutoLogin()){
				bought = new ShelfBookChecker(this).isBookPurchased(PageExtra.getUserId(), bookId); // 是否已购买
			} else {
				bought = false;
			}
		} else {
			finish();
			activity.overridePendingTransition(R.anim.activity_anim, R.anim.activity_setting_in);
		}
		// Shared by the main cover and the similar-book covers: the default book image is shown
		// while loading or for an empty URL, with RGB_565 bitmaps cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_book)
				.showImageForEmptyUri(R.drawable.img_book)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		imageListener = new CoverLoadListener();
	}

	/** 图片首次加载完成时淡入显示 */
	private static class CoverLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance of this listener in the process; the
		 * synchronized wrapper serializes the contains and add calls made on it.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The fade-in runs for 1000 ms only the first time a URI finishes loading; later
				// loads of the same URI show it at once.
				boolean firstDisplay = !loadedUrls.contains(uri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(uri);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headLeftButton = (Button) findViewById(R.id.head_left);
		putCarButton = (Button) findViewById(R.id.bt_putShoppingCar);
		purchasedButton = (Button) findViewById(R.id.bt_purchased);
		alreadyInCarButton = (Button) findViewById(R.id.bt_alreadyInCar);
		tryReadButton = (Button) findViewById(R.id.bt_tryRead);
		readButton = (Button) findViewById(R.id.bt_Read);
		commentCountView = (TextView) findViewById(R.id.comment_count);
		bookIconView = (ImageView) findViewById(R.id.iv_bookIcn);
		priceView = (TextView) findViewById(R.id.tv_price);
		originalPriceView = (TextView) findViewById(R.id.original_price);
		// STRIKE_THRU draws a line through the original price; the anti-alias flag is set again
		// because setFlags replaces all flags.
		originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		bookNameView = (TextView) findViewById(R.id.tv_bookName);

		switchLine = (ImageView) findViewById(R.id.switch_line);
		// The indicator line is sized to half the screen width, one tab's width, using the shared
		// static displayMetrics, which is created on first use.
		ViewGroup.LayoutParams para = switchLine.getLayoutParams();
		if(displayMetrics == null){
			displayMetrics = new DisplayMetrics();
		}
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float displayWidth = displayMetrics.widthPixels;

		int paraWidth = (int) (displayWidth / 2);
		para.width = paraWidth;
		switchLine.setLayoutParams(para);
		halfWidth = displayMetrics.widthPixels / 2;
		// halfWidth is already half the width, so this is 0 and the line starts at the left edge;
		// tabWidth then equals halfWidth.
		lineOffset = (displayMetrics.widthPixels / 2 - halfWidth) / 2;
		// offset the tab indicator line
		Matrix matrix = new Matrix();
		matrix.postTranslate(lineOffset, 0);
		switchLine.setImageMatrix(matrix);

		descTab = (TextView) findViewById(R.id.book_desc);
		catalogTab = (TextView) findViewById(R.id.book_catl);
		// Tab indexes 0 (description) and 1 (catalog) are the values switchTab and
		// updateTabIndicator use.
		descTab.setOnClickListener(new TabClickListener(0));
		catalogTab.setOnClickListener(new TabClickListener(1));
		descCatLayout = (LinearLayout) findViewById(R.id.desc_cat_fl);
		catalogFrame = (FrameLayout) findViewById(R.id.expandlistview_fl);
		// Touches on the description/catalog area go to the gesture detector so a horizontal fling
		// can switch tabs.
		descCatLayout.setOnTouchListener(this);
		// Long-clickable lets the layout claim the down event even though onDown returns false, so
		// the later move and up events still arrive and onFling can fire.
		descCatLayout.setLongClickable(true);

		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		descLayout = (LinearLayout) findViewById(R.id.desc_ll);
		descToggleView = (TextView) findViewById(R.id.book_detail_open_desc_all);
		descTextView = (TextView) findViewById(R.id.book_detail_desc);

		comment0Layout = (RelativeLayout) findViewById(R.id.comment0_rl);
		user0Icon = (CircleImageView) findViewById(R.id.user_icon_0);
		user0NameView = (TextView) findViewById(R.id.user0_name);
		user0CommentView = (TextView) findViewById(R.id.user0_comment);
		comment1Layout = (RelativeLayout) findViewById(R.id.comment1_rl);
		user1Icon = (CircleImageView) findViewById(R.id.user_icon_1);
		user1NameView = (TextView) findViewById(R.id.user1_name);
		user1CommentView = (TextView) findViewById(R.id.user1_comment);
		commentLayout = (LinearLayout) findViewById(R.id.comment_ll);
		alikeLayout = (LinearLayout) findViewById(R.id.alike_ll);
		alike0Layout = (LinearLayout) findViewById(R.id.alike0_ll);
		alikeBook0Pic = (ImageView) findViewById(R.id.alike_book0_pic);
		alikeBook0Name = (TextView) findViewById(R.id.alike_book0_name);
		alike1Layout = (LinearLayout) findViewById(R.id.alike1_ll);
		alikeBook1Pic = (ImageView) findViewById(R.id.alike_book1_pic);
		alikeBook1Name = (TextView) findViewById(R.id.alike_book1_name);

		progressLayout = (LinearLayout) findViewById(R.id.ll_progress_all);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);

		catalogList = (MyExpandListView) findViewById(R.id.book_detail_catalog_list);
		catalogList.setOnChildClickListener(childClickListener);
		catalogList.setOnGroupExpandListener(groupExpandListener);
		cartLayout = (RelativeLayout) findViewById(R.id.shopping_cart_rl);
		cartCountView = (TextView) this.findViewById(R.id.shopping_cart_book_count);
		cartLayout.setOnClickListener(this);
		cartIcon = (ImageView) findViewById(R.id.shopping_cart_iv);

		// Posts message 0 to the page handler once the views exist.
		handler.sendEmptyMessage(0);
		headTitle.setText("图书详情");
	}

	@Override
	protected void initListeners() {
		headLeftButton.setOnClickListener(this);
		putCarButton.setOnClickListener(this);
		purchasedButton.setOnClickListener(this);
		alreadyInCarButton.setOnClickListener(this);
		tryReadButton.setOnClickListener(this);
		readButton.setOnClickListener(this);
		descToggleView.setOnClickListener(this);
		descTextView.setOnClickListener(this);
		alike0Layout.setOnClickListener(this);
		alike1Layout.setOnClickListener(this);
	}

	/** remote get data from server. */
	Response.Listener<HashMap<String, Object>> detailListener = new ProductDetailListener(this);

	@Override
	protected void loadData() {
		loadProductDetail();
	}

	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载中...");
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		// With Integer.MAX_VALUE repeats at 1000 ms each, the spinner turns until hideLoading
		// clears it.
		rotate.setRepeatCount(Integer.MAX_VALUE);
		loadingIcon.startAnimation(rotate);
	}

	final void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback so that no queued work touches the finished
		// page.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The four loads below take the activity field as their context, so it must already hold
		// this page.
		super.onCreate(savedInstanceState);

		outLeftAnim =
				AnimationUtils.loadAnimation(activity, R.anim.out_to_left);
		inRightAnim =
				AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
		inLeftAnim =
				AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
		outRightAnim =
				AnimationUtils.loadAnimation(activity, R.anim.out_to_right);
		// This constructor takes the page itself as the listener, so onFling and the other gesture
		// callbacks come back here.
		gestureDetector = new GestureDetector(this);
	}

	private void switchTab(int tab) {
		// Must run before the views change: it reads currentTab as the start of the indicator
		// slide and then updates it.
		updateTabIndicator(tab);

		// The scroll position is saved before the panels swap so that the catalog tab can scroll
		// back to it.
		int pos = scrollView.getScrollY();
		switch (tab) {
		case 0:
			catalogFrame.startAnimation(outRightAnim);
			catalogFrame.setVisibility(View.GONE);
			descLayout.startAnimation(inLeftAnim);
			descLayout.setVisibility(View.VISIBLE);
			break;
		case 1:
			descLayout.startAnimation(outLeftAnim);
			descLayout.setVisibility(View.GONE);
			catalogFrame.startAnimation(inRightAnim);
			catalogFrame.setVisibility(View.VISIBLE);
			scrollView.smoothScrollTo(0, pos);
			break;
		}
	}

	private class TabClickListener implements View.OnClickListener {

		private int tabIndex = 0;

		public TabClickListener(int tab) {
			tabIndex = tab;
		}

		@Override
		public void onClick(View v) {
			// A tap on the tab already showing does nothing.
			if (currentTab != tabIndex) {
				switchTab(tabIndex);
			}
		}
	}


	public void updateTabIndicator(int tab) {
		if (tab == 0) {
			descTab.setTextColor(getResources().getColor(R.color.blue));
			catalogTab.setTextColor(getResources().getColor(R.color.faq_item_user_text_color));
		} else {
			catalogTab.setTextColor(getResources().getColor(R.color.blue));
			descTab.setTextColor(getResources().getColor(R.color.faq_item_user_text_color));
		}
		// With lineOffset 0 this is half the screen width. On a 1080 px wide screen, going from
		// tab 0 to tab 1 slides the line from x 0 to x 540.
		int tabWidth = lineOffset * 2 + halfWidth;
		// measure offset
		Animation anim = new TranslateAnimation(currentTab * tabWidth, tabWidth * tab, 0, 0);
		// currentTab is updated only after the animation's start point has been computed from the
		// old value.
		currentTab = tab;
		// Fill-after keeps the line at its new spot once the animation ends; the view itself is
		// not moved.
		anim.setFillAfter(true);
		anim.setDuration(300); //动画时间
		switchLine.startAnimation(anim);
	}

	public boolean isBought() {
		return bought;
	}

	public String getBookId() {
		// Reads the id from book, not from the bookId field, so it needs book to be set first.
		return book.getBookId();//返回商品ID
	}

	public void loadProductDetail() {
		// Without a book from the intent, no request is sent and the spinner never starts.
		if (bookFromIntent == null) {
			return;
		}
		// Shows the spinner; openBook is the method in this file that hides it again.
		showLoading();

		// 图书详情接口
		String time = DateUtils.formatDate(new Date());
		String key =
				SignUtils.sign("1"
						+ PageExtra.getUserId()
						+ classId
						+ bookFromIntent.getBookId()
						+ time + AppConfig.getPersonalKey());

		// The signed text is "1" + userId + classId + bookId + time + personal key; the same user,
		// class, book and time values go out as parameters, and phoneType is the leading "1".
		Map<String, String> param = new HashMap<String, String>();
		param.put("pkey", key);
		param.put("time", time);
		param.put("uid", PageExtra.getUserId());
		param.put("classID", classId);
		param.put("bookID", bookId);
		param.put("phoneType", "1");

		String url = HttpUtils.buildUrl(AppConfig.getApiUrl()
				+ "/newApi/bookshop/getProductDetail.shtm", param);
		ProductDetailRequest request = new ProductDetailRequest(url, detailListener, new ProductDetailErrorListener(this));

		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	public ShelfBook getBook() {
		return book;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns whatever the detector reports; for a down event that is the false from onDown.
		return gestureDetector.onTouchEvent(event);
	}

	/** 滑动最小距离 */
	private int swipeMinDistance = 40;
	/** 滑动的最小速度 */
	private int swipeMinVelocity = 0;

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A swipe to the left (start x minus end x greater than 40 px) opens the catalog from the
		// description. For example, 500 to 420 is an 80 px move. Because the speed limit is 0, any
		// nonzero horizontal speed passes.
		if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
			if (currentTab == 0) {
				switchTab(1);
			}
		} else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeMinVelocity) {
			if (currentTab == 1) {
				switchTab(0);
			}
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Each call adds a new transparent, full-size layer with id Integer.MAX_VALUE on top of the
	 * window's decor view to hold the flying copy.
	 */
	private ViewGroup createOverlayLayout() {
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		LinearLayout animatingLayout = new LinearLayout(this);
		animatingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		animatingLayout.setId(Integer.MAX_VALUE);
		animatingLayout.setBackgroundResource(android.R.color.transparent);
		decor.addView(animatingLayout);
		return animatingLayout;
	}

	private View placeView(ViewGroup parent, View view, int[] currentLocation) {
		int x = currentLocation[0];
		int y = currentLocation[1];

		parent.addView(view);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The margins are window coordinates, so the copy lands over the original cover when the
		// overlay starts at the window origin.
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	private int flyDuration = 800;

	public void flyToCart(Drawable bookIcon, int[] location) {
		ImageView img = new ImageView(this);
		img.setImageDrawable(bookIcon);

		// A new overlay is added for every flight and stays in the decor view after the flight
		// ends.
		animLayout = createOverlayLayout();

		View v = placeView(animLayout, img, location);
		int[] carTarget = new int[2];
		// The cart icon's window position is the end point of the flight.
		cartIcon.getLocationInWindow(carTarget);

		// ABSOLUTE values are offsets from where the copy was placed, so each delta is the cart's
		// position minus the start. With the cover at y 300 and the cart at y 1700, the copy
		// moves 1400 px down.
		int targetX = carTarget[0] - location[0];
		int targetY = carTarget[1] - location[1];

		Animation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, targetX,
				Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, targetY);
		translateAnimation.setDuration(flyDuration);

		// The copy shrinks from 1.5 times to 0.1 times its size around a pivot at 10% of its own
		// width and height, while it moves.
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				1.5f, 0.1f, 1.5f, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f,
				Animation.RELATIVE_TO_SELF, 0.1f);

		scaleAnimation.setDuration(flyDuration);
		scaleAnimation.setFillAfter(true);

		AnimationSet set = new AnimationSet(false);
		// The set does not keep its end state, so the copy would jump back to its start;
		// onAnimationEnd hides it instead.
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(translateAnimation);

		v.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// 动画结束后回调
			@Override
			public void onAnimationEnd(Animation animation) {
				// The copy is hidden and the cart count is refreshed when it reaches the cart.
				v.setVisibility(View.GONE);
				CartHelper.refreshCartCount(BookDetailsActivity.this,
						cartCountView, cartLayout);
			}
		});
	}

	/**
	 * Static and shared by all instances; initViews creates it when null and refreshes it from the
	 * default display.
	 */
	public static DisplayMetrics displayMetrics;
	public static Drawable toDrawable(Bitmap bitmap) {
		// Wraps the bitmap without passing Resources, so the drawable does not get the screen's
		// density.
		return new BitmapDrawable(bitmap);
	}

}
