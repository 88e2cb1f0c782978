/*
 * Hosts the e-book reader: it works out which book and position to open from the launching intent,
 * a stored question record or the saved reading record, then finds the book's directory file on
 * external storage or requests it over the network. Chapter HTML is loaded on an HtmlLoadThread,
 * which picks one loader, sets ReadView's chapter and page indexes and reports to uiHandler with
 * message 255, 256 or 257. Public static fields (bookId, isBuy, fromFaq, needReloadHtml and the
 * page bitmaps) hold state across the methods and are reset or recycled in onDestroy. initData
 * must run before findViews, because only initData assigns readView and findViews dereferences it
 * before starting the directory load. The menus, catalog, note popup, guide and ask box are
 * layered in one root FrameLayout, and the back key closes them one at a time.
 */
package com.obdera.chinalawedu.ebook.read.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.widget.LoadingDialog;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.faq.cache.FaqCacheCleaner;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.faq.data.FaqDataManager;
import com.obdera.chinalawedu.ebook.read.data.BookData;
import com.obdera.chinalawedu.ebook.read.data.BookChapter;
import com.obdera.chinalawedu.ebook.read.data.HistoryManager;
import com.obdera.chinalawedu.ebook.read.core.PageNavCache;
import com.obdera.chinalawedu.ebook.read.core.MarkRecord;
import com.obdera.chinalawedu.ebook.read.core.PageBitmapSlot;
import com.obdera.chinalawedu.ebook.read.data.QuestionRecord;
import com.obdera.chinalawedu.ebook.read.data.ReadRecordDao;
import com.obdera.chinalawedu.ebook.read.core.ReadStyle;
import com.obdera.chinalawedu.ebook.read.theme.ReadTheme;
import com.obdera.chinalawedu.ebook.read.util.ReadUtil;
import com.obdera.chinalawedu.ebook.read.view.BottomMenuView;
import com.obdera.chinalawedu.ebook.read.view.CatalogView;
import com.obdera.chinalawedu.ebook.read.view.NotePopupMenu;
import com.obdera.chinalawedu.ebook.read.view.ReadView;
import com.obdera.chinalawedu.ebook.read.view.SettingsPopup;
import com.obdera.chinalawedu.ebook.read.view.TopMenuView;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shopping.request.EbookDirectoryRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadActivity extends AppBaseActivity {

	/**
	 * Public static, so the value outlives a single activity instance; initData overwrites it only
	 * with a non-empty id, and onResume finishes the activity when it is null or empty.
	 */
	public static String bookId;

	public static String bookName;

	/**
	 * Decoded in initData and recycled and nulled in onDestroy; being static, they stay allocated
	 * between those two calls.
	 */
	public static Bitmap pageBackground;
	public static Bitmap notePointBitmap;
	public static Bitmap questionPointBitmap;
	public static Bitmap waveLineBitmap;
	/**
	 * Target position set by initData, onNewIntent or onActivityResult: pageOffset is compared
	 * with each page's startOffset, pageId is the block pid to seek, and targetHtmlIndex is the
	 * chapter index, with -1 meaning none.
	 */
	private int pageOffset = 0;
	private String pageId = "";
	private int targetHtmlIndex = 0;
	public static final String sdBookRootPath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ AppConfig.getPurchasedPath();
	public static final String sdBookRootPathCache = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/"
			+ AppConfig.getTrialPath();
	public static String TAG = "ReadActivity";
	/**
	 * Chooses between the purchased and trial directories in every file path and decides the
	 * failure button text; a FAQ record or the shelf check in onResume can turn it on.
	 */
	public static boolean isBuy = false;
	/**
	 * When set, the next HtmlLoadThread run reloads the chapter at the current html index from
	 * page 0; initData sets it for an explicit chapter outside the FAQ path, and loadCurrentHtml
	 * clears it.
	 */
	public static boolean needReloadHtml = false;
	/**
	 * Selects the pid-seeking branch of HtmlLoadThread; loadHtmlByPid clears it after one use and
	 * onDestroy resets it.
	 */
	public static boolean fromFaq = false;
	Dialog reSubmitDialog;
	private TextView recommitCancelView, recommitOkView;

	/**
	 * Shared by all instances through isDoubleClick; it only moves forward on clicks that were not
	 * judged double.
	 */
	private static long lastClickTime;
	ReadView readView;
	private ReadView.ReadViewListener readViewActionListener;
	TopMenuView topMenuView;
	private BottomMenuView bottomMenuView;
	CatalogView catalogPanel;
	SettingsPopup settingsPanel;
	FrameLayout rootView;
	LinearLayout bootPageView;// 引导页
	LinearLayout askView;// 提问框
	NotePopupMenu notePopupMenu;
	TextView pageIndexView;
	private TextView timeView;
	private TextView batteryView;
	TextView chapterNameView;
	Button loadFailButton;
	private View progressView;
	private View progressLayout;
	private ModelApplication modelApplication;
	Bitmap backgroundBitmap;
	ReadRecordDao readRecordDao = new ReadRecordDao();

	LinearLayout readProgressLayout;
	ImageView loadingImage;
	TextView loadingText;
	FaqDataManager faqDataManager;
	FaqController faqManager;
	Animation pushBottomInAnim;
	Animation pushBottomOutAnim;
	RotateAnimation loadingRotateAnim;
	/**
	 * -1 until a chapter is chosen; a value outside the chapter list sends HtmlLoadThread to the
	 * saved-record branch, a valid one to loadHtmlByChapter.
	 */
	int currentChapterIndex = -1;
	private int savedScreenBrightness;
	/**
	 * Last level passed to updateBatteryIcon; 50 until that is first called.
	 */
	int batteryLevel = 50;
	/**
	 * Eleven icons in steps of ten percent, indexed by updateBatteryIcon's rounded level;
	 * whiteBatteryIcons is the same scale for dark backgrounds.
	 */
	private int[] batteryIcons = new int[] { R.drawable.battery0,
			R.drawable.battery10, R.drawable.battery20, R.drawable.battery30,
			R.drawable.battery40, R.drawable.battery50, R.drawable.battery60,
			R.drawable.battery70, R.drawable.battery80, R.drawable.battery90,
			R.drawable.battery100 };

	private int[] whiteBatteryIcons = new int[] { R.drawable.white_battery0,
			R.drawable.white_battery10, R.drawable.white_battery20,
			R.drawable.white_battery30, R.drawable.white_battery40,
			R.drawable.white_battery50, R.drawable.white_battery60,
			R.drawable.white_battery70, R.drawable.white_battery80,
			R.drawable.white_battery90, R.drawable.white_battery100 };

	Handler uiHandler = new ReadHandler(this);

	/**
	 * Set by a loader that caught an exception and already sent message 257; HtmlLoadThread then
	 * sends no 255 or 256 of its own.
	 */
	boolean loadFailed = false;

	private View.OnClickListener bootPageClickListener = new BootPageClickListener(this);

	private View.OnClickListener loadFailClickListener = new LoadFailClickListener(this);

	private TopMenuView.Listener menuListener = new TopMenuListener(this);

	BottomMenuView.Listener popupListener = new BottomMenuListener(this);

	CatalogView.Listener catalogListener = new CatalogListener(this);

	private SettingsPopup.Listener settingsListener = new SettingsListener(this);

	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);

	boolean isSending = false;

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Re-entering the running activity jumps to a position without reloading the book. Only
		// two sources act, and only once chapters are loaded: "search" carries chapter, offset and
		// pid as extras, while "faq" reads them from the stored question record for the oid.
		String from = intent.getStringExtra("from");
		String oid = intent.getStringExtra("oid");
		String pid = "";
		if (StringUtil.isNotEmpty(from) && from.equals("search")
				&& BookData.getInstance().getChapters().size() > 0) {
			targetHtmlIndex = intent.getIntExtra("pageIndex", -1);
			pageOffset = intent.getIntExtra("offset", 0);
			pid = intent.getStringExtra("pid");
		} else if (StringUtil.isNotEmpty(from) && from.equals("faq")
				&& StringUtil.isNotEmpty(oid)
				&& BookData.getInstance().getChapters().size() > 0) {
			String userId = PageExtra.getUserId();
			QuestionRecord detail = readRecordDao
					.getQuestionRecord(userId, oid);
			if (detail != null) {
				targetHtmlIndex = detail.htmlIndex;
				pageOffset = detail.offset;
				pid = detail.pid;
			}
		}
		// Nothing moves unless a non-empty pid was found; targetHtmlIndex may keep an earlier
		// value when neither branch matched, but pid then stays empty.
		if (targetHtmlIndex >= 0 && StringUtil.isNotEmpty(pid)) {
			int targetPage = -1;
			readView.setHtmlIndex(targetHtmlIndex);
			// Stops at the first page whose start block's pid compares positive against the
			// target, or compares zero with a startOffset past pageOffset, and selects the page
			// before it. With all pages on the target block, startOffsets 0, 100, 200 and
			// pageOffset 150, the scan stops at page 2 and selects page 1.
			for (int i = 0; i < BookData.getInstance().getChapters()
					.get(ReadView.getHtmlIndex()).getPages(context).size(); i++) {
				int index = BookData.getInstance().getChapters()
						.get(ReadView.getHtmlIndex()).pages.get(i).startBlock;
				int compareResult = PageNavCache
						.compareIds(BookData
								.getInstance().getChapters().get(ReadView.getHtmlIndex()).getBlocks(context)
								.get(index).pid, pid);
				if (compareResult == 0
						&& BookData.getInstance().getChapters()
								.get(ReadView.getHtmlIndex()).pages.get(i).startOffset > pageOffset) {
					targetPage = i - 1;
					break;
				} else if (compareResult > 0) {
					targetPage = i - 1;
					break;
				}
			}
			// A target of -1 falls back to the chapter's last page, as when no page starts past
			// the target position.
			if (targetPage == -1) {
				targetPage = BookData
						.getInstance().getChapters().get(ReadView.getHtmlIndex()).pages.size() - 1;
			}
			readView.setPageIndex(targetPage);
			refreshReadView();
			// The three navigation caches are reloaded for the current user and the cached page
			// bitmaps released before the redraw; onActivityResult runs the same sequence.
			PageNavCache.get(1).reload(PageExtra.getUserId());
			PageNavCache.get(2).reload(PageExtra.getUserId());
			PageNavCache.get(3).reload(PageExtra.getUserId());
			PageBitmapSlot.releaseAll();
			readView.setPageIndex(ReadView.getPageIndex());
			readView.setVisibility(View.VISIBLE);
			readView.invalidate();
			// Selection keys and bookmark pids are cleared before collectSelectedMarks, whose
			// result sets the top menu's bookmark state.
			readView.selectedMarkKeys = "";
			readView.bookmarkPids = null;
			topMenuView.setBookmarked(readView.collectSelectedMarks());
			loadFailButton.setVisibility(View.INVISIBLE);
			readView.refreshPageCache();
			hideLoadingView();
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ReadStyle is filled before super.onCreate, so it is set before any setup the base class
		// runs from there. decodeBackground sizes the page background from it.
		Display display = getWindowManager().getDefaultDisplay();
		ReadStyle.screenWidth = display.getWidth();
		ReadStyle.screenHeight = display.getHeight();
		ReadStyle.density = getResources().getDisplayMetrics().density;
		super.onCreate(savedInstanceState);
		pushBottomOutAnim = AnimationUtils.loadAnimation(context,
				R.anim.push_bottom_out);
		pushBottomInAnim = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
	}

	@Override
	protected void onResume() {
		// A missing or empty bookId ends the activity with a toast instead of reading.
		if (bookId != null && !bookId.equalsIgnoreCase("")) {
			boolean order = new ShelfBookChecker(context)
					.isBookPurchased(PageExtra.getUserId(), bookId);// 是否购买该图书
			// The net effect is isBuy = isBuy || purchased: a shelf check that finds a purchase
			// turns it on, and one that finds none leaves an existing true in place.
			if (isBuy != order) {
				isBuy = true;
			}
			topMenuView.setBuy(isBuy);
			applyScreenBrightness();
			// Removing before sending keeps only one 428 message queued across repeated resumes;
			// onPause removes it again.
			uiHandler.removeMessages(428);
			uiHandler.sendEmptyMessage(428);// 计时
			readView.clearStopLogFlag();
		} else {
			Toast.makeText(context, "无法加载图书", Toast.LENGTH_SHORT).show();
			ReadActivity.this.finish();
		}
		refreshFaqBadge();
		super.onResume();
	}

	/**
	 * Shows the book's cached question count only for an auto-login user. The count string is
	 * parsed as an int and capped for display: 150 shows "99+", 7 shows "7", and 0 hides the
	 * badge.
	 */
	public void refreshFaqBadge() {
		if (!PageExtra.isAutoLogin()) {
			topMenuView.hideFaqCount();
		} else {
			int faqNum = Integer.parseInt(FaqCacheCleaner
					.getQuestionCount(this.getApplicationContext(), bookId));
			if (faqNum > 0) {
				if (faqNum > 99) {
					topMenuView.showFaqCount("99+");
				} else {
					topMenuView.showFaqCount(String.valueOf(faqNum));
				}
			} else {
				topMenuView.hideFaqCount();
			}
		}
	}

	@Override
	protected void onPause() {
		// Restores the brightness saved in initData while the activity is off screen; onResume
		// applies the reader brightness again.
		restoreScreenBrightness();
		readView.pauseReading();
		uiHandler.removeMessages(428);
		super.onPause();
	}

	@Override
	protected void onStart() {
		// Registered in onStart and unregistered in onStop, so battery updates arrive only while
		// the activity is started; the pair must stay balanced, since unregistering a receiver
		// that is not registered throws.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(batteryReceiver);
		readView.logStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The static bitmaps and the BookData, PageNavCache, HistoryManager and PageBitmapSlot
		// singletons would outlive the activity, so they are recycled or released here, and the
		// static flags are reset so the next ReadActivity starts without a forced reload or FAQ
		// seek.
		readView.release();
		needReloadHtml = false;
		fromFaq = false;
		if (pageBackground != null) {
			pageBackground.recycle();
			pageBackground = null;
		}
		if (notePointBitmap != null) {
			notePointBitmap.recycle();
			notePointBitmap = null;
		}
		if (questionPointBitmap != null) {
			questionPointBitmap.recycle();
			questionPointBitmap = null;
		}
		if (waveLineBitmap != null) {
			waveLineBitmap.recycle();
			waveLineBitmap = null;
		}
		PageBitmapSlot.releaseAll();
		BookData.release();
		PageNavCache.release();
		HistoryManager.release();
		super.onDestroy();
		// Pending messages and posted tasks are dropped last, so none of them runs after
		// destruction.
		uiHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void findViews() {
		// One full turn per second at constant speed; a repeat count of Integer.MAX_VALUE keeps it
		// spinning for as long as it runs.
		loadingRotateAnim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		loadingRotateAnim.setDuration(1000);
		loadingRotateAnim.setInterpolator(new LinearInterpolator());
		loadingRotateAnim.setRepeatCount(Integer.MAX_VALUE);
		rootView = (FrameLayout) findViewById(R.id.root_view);
		// The guide overlay appears once: the preference is cleared as soon as it is added, and
		// its click listener or a back press removes it.
		if (ReadPreference.getInstance().isShowGuide()) {// 显示引导页
			bootPageView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_read_boot_page, null);
			rootView.addView(bootPageView);
			ReadPreference.getInstance().setShowGuide(false);
			bootPageView.setOnClickListener(bootPageClickListener);
		}
		// Night mode uses a black background; otherwise the stored background index selects
		// ReadTheme's resource, the same index that picks the text colour below.
		if (ReadPreference.getInstance().isNightMode()) {
			rootView.setBackgroundResource(R.drawable.black);
		} else {
			rootView.setBackgroundResource(ReadTheme.backgroundResIds[ReadPreference
					.getInstance().getBackgroundIndex()]);
		}
		readViewActionListener = new ReadActionListener(
				this);
		// readView is assigned only in initData, so initData must already have run or this call
		// fails on a null reference.
		readView.setReadViewActionListener(readViewActionListener);

		progressView = LayoutInflater.from(context).inflate(
				R.layout.view_read_progress, null);
		progressLayout = progressView.findViewById(R.id.progress_lay);
		progressLayout.setVisibility(View.INVISIBLE);
		loadFailButton = (Button) progressView.findViewById(R.id.load_fail);
		loadFailButton.setOnClickListener(loadFailClickListener);
		pageIndexView = (TextView) progressView.findViewById(R.id.page_index);
		timeView = (TextView) progressView.findViewById(R.id.time);
		batteryView = (TextView) progressView.findViewById(R.id.battery);
		chapterNameView = (TextView) progressView
				.findViewById(R.id.chapter_name);

		// Night mode text is a fixed grey; updateTextColors applies the same rule again later.
		String textColorHex;
		if (ReadPreference.getInstance().isNightMode()) {
			textColorHex = "#bcbfbe";
		} else {
			textColorHex = ReadTheme.textColorHexes[ReadPreference
					.getInstance().getBackgroundIndex()];
		}

		pageIndexView.setTextColor(Color.parseColor(textColorHex));
		timeView.setTextColor(Color.parseColor(textColorHex));
		batteryView.setTextColor(Color.parseColor(textColorHex));
		chapterNameView.setTextColor(Color.parseColor(textColorHex));

		rootView.addView(progressView);

		// Both menus start hidden and are added to rootView after the progress view, so they draw
		// above the page status views.
		topMenuView = new TopMenuView(context);
		topMenuView.setListener(menuListener);
		topMenuView.setBuy(isBuy);
		FrameLayout.LayoutParams topMenuParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		topMenuParams.gravity = Gravity.TOP;
		rootView.addView(topMenuView.getView(), topMenuParams);
		topMenuView.getView().setVisibility(View.GONE);

		bottomMenuView = new BottomMenuView(context);

		FrameLayout.LayoutParams bottomMenuParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		bottomMenuParams.gravity = Gravity.BOTTOM;
		bottomMenuView.setListener(popupListener);
		rootView.addView(bottomMenuView.getView(), bottomMenuParams);
		bottomMenuView.getView().setVisibility(View.GONE);

		catalogPanel = new CatalogView(context);
		catalogPanel.setListener(catalogListener);
		catalogPanel.attachTo(rootView);

		notePopupMenu = new NotePopupMenu(context, readViewActionListener);
		notePopupMenu.attachTo(rootView);

		settingsPanel = new SettingsPopup(context);
		settingsPanel.setListener(settingsListener);

		// initBookCatalog starts the directory lookup from here, reading a local file or sending a
		// network request.
		initBookCatalog();
		faqManager = new FaqController(context);
		readProgressLayout = (LinearLayout) findViewById(R.id.read_progress);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
	}

	/**
	 * Both post to uiHandler, so HtmlLoadThread can call them from its background thread.
	 */
	final void showLoadingView() {
		uiHandler.post(new ShowLoadingTask(this));
	}

	final void hideLoadingView() {
		uiHandler.post(new HideLoadingTask(this));
	}

	/**
	 * runOnUiThread runs the task at once on the UI thread, or posts it when called from
	 * HtmlLoadThread.
	 */
	public void refreshReadView() {
		runOnUiThread(new RefreshPageTask(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With chapters loaded, every returned result refreshes the caches and the current page
		// the same way onNewIntent does.
		if (BookData.getInstance().getChapters().size() != 0) {
			PageNavCache.get(1).reload(PageExtra.getUserId());
			PageNavCache.get(2).reload(PageExtra.getUserId());
			PageNavCache.get(3).reload(PageExtra.getUserId());
			PageBitmapSlot.releaseAll();
			readView.setPageIndex(ReadView.getPageIndex());
			readView.setVisibility(View.VISIBLE);
			readView.invalidate();
			readView.selectedMarkKeys = "";
			readView.bookmarkPids = null;
			topMenuView.setBookmarked(readView.collectSelectedMarks());
			loadFailButton.setVisibility(View.INVISIBLE);
			readView.refreshPageCache();
			// 1987: 返回结果中带有要跳转到的章节和位置
			if (requestCode == 1987 && data != null) {
				// Only a result carrying a pageIndex jumps: it sets the FAQ flag and target so
				// that HtmlLoadThread takes the loadHtmlByPid branch.
				if (data.getIntExtra("pageIndex", -1) != -1) {
					fromFaq = true;
					targetHtmlIndex = data.getIntExtra("pageIndex", -1);
					pageOffset = data.getIntExtra("offset", 0);
					pageId = data.getStringExtra("pid");
					readView.setHtmlIndex(targetHtmlIndex);
					new HtmlLoadThread().start();
				}
			}
		}
	}

	@Override
	protected void initActions() {
	}

	/**
	 * A local directory file under strPath is parsed directly; if parsing yields no chapters the
	 * file is deleted and a directory failure shown, so a later attempt goes to the network.
	 */
	private void loadBookDirectory(String strPath) {

		Logger.log(TAG, "getBookDirectory... strPath " + strPath);

		File sdBookFile = findSdBookFile(strPath);
		if (sdBookFile != null && sdBookFile.exists()) {
			Logger.log(TAG,
					"getBookDirectory... loading from local file");
			BookData.getInstance().load(
					sdBookFile.getAbsolutePath(), bookId);
			if (BookData.getInstance().getChapters() != null
					&& BookData.getInstance().getChapters().size() != 0) {
				locateFaqPage();
				new HtmlLoadThread().start();
			} else {
				sdBookFile.delete();
				showLoadFailure(true);
			}
		} else {
			Logger.log(TAG,
					"getBookDirectory... loading from net");
			// The signature covers bookId followed by the time string and the configured key, and
			// the same time string is sent as the time parameter.
			String currentTime = DateUtils.formatDate(new Date());
			String pkeystr = currentTime
					+ AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(bookId + pkeystr);

			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", currentTime);
			params.put("ebookid", bookId);
			String url = StringUtil.buildUrl(AppConfig.getApiUrl()
					+ "/newApi/bookshop/getEbookDirectory.shtm", params);
			// The result arrives at DirectoryListener or DirectoryErrorListener on Volley's
			// delivery thread, the main thread by default.
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(
							new EbookDirectoryRequest(
									bookId, PageExtra.isAutoLogin(),
									ReadActivity.this.isBuy, url,
									new DirectoryListener(this), new DirectoryErrorListener(this)));
		}
	}

	/**
	 * The search root is the external storage root, then the purchased or trial directory chosen
	 * by isBuy, then the book id.
	 */
	final void initBookCatalog() {
		Logger.log(TAG, "initBookCatalog...");
		String rootPath = Environment.getExternalStorageDirectory().toString()
				+ File.separator;
		String strPath = File.separator + bookId;
		strPath = rootPath + (isBuy ? AppConfig.getPurchasedPath() : AppConfig.getTrialPath())
				+ strPath;
		loadBookDirectory(strPath);
	}

	/**
	 * Acts only when no chapter index was given and the activity came from FAQ; it maps the
	 * record's chapterId to the index of the first chapter with that id, and leaves
	 * targetHtmlIndex unchanged when no record or no chapter matches.
	 */
	private void locateFaqPage() {
		String source = getIntent().getStringExtra("from");
		if (targetHtmlIndex == -1 && StringUtil.isNotEmpty(source)
				&& source.equals("faq")) {
			String oid = getIntent().getStringExtra("oid");
			String userId = PageExtra.getUserId();
			QuestionRecord detail = readRecordDao
					.getQuestionRecord(userId, oid);
			if (detail != null) {
				List<BookChapter> hList = BookData.getInstance().getChapters();
				if (hList != null && hList.size() > 0) {
					for (int i = 0; i < hList.size(); i++) {
						if (detail.chapterId.equals(hList.get(i).id)) {
							targetHtmlIndex = i;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Reloads the chapter at ReadView's current html index and opens page 0. The last segment of
	 * the chapter path is the file name, read from the book's htm directory: a path ending
	 * "/c3.htm" reads root/bookId/htm/c3.htm. needReloadHtml is cleared even on failure, so the
	 * next thread run takes another branch.
	 */
	private boolean loadCurrentHtml() {
		boolean isSuccess = false;
		if (BookData.getInstance().getChapters() != null
				&& BookData.getInstance()
						.getChapters().size() > 0) {
			try {
				String fileName = "";
				if (BookData.getInstance()
						.getChapters().get(ReadView.getHtmlIndex()) != null
						&& BookData.getInstance()
								.getChapters().get(ReadView.getHtmlIndex()).path != null) {
					String[] keys = BookData.getInstance().getChapters()
							.get(ReadView.getHtmlIndex()).path.split("/");
					if (keys != null && keys.length > 0) {
						fileName = keys[keys.length - 1];
					}
				}
				isSuccess = BookData.getInstance().getChapters()
						.get(ReadView.getHtmlIndex())
						.loadContent(context, ReadUtil.readHtml(((isBuy ? sdBookRootPath
								: sdBookRootPathCache))
								+ "/" + bookId + "/htm/" + fileName, isBuy));
				if (isSuccess) {
					readView.setPageIndex(0);
					refreshReadView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(TAG, "getCruHtmlInfoTask e = " + e.getMessage());
				loadFailed = true;
				// An exception reports failure through message 257 and sets loadFailed, so
				// HtmlLoadThread sends nothing more.
				uiHandler.sendEmptyMessage(257);
			}
		}
		needReloadHtml = false;
		return isSuccess;
	}

	/**
	 * Loads the chapter at targetHtmlIndex and seeks the page holding pageId and pageOffset with
	 * the same scan as onNewIntent; the bound check uses the requested index.
	 */
	private boolean loadHtmlByPid() {
		boolean isSuccess = false;
		currentChapterIndex = targetHtmlIndex;
		readView.setHtmlIndex(targetHtmlIndex);
		if (BookData.getInstance().getChapters() != null
				&& BookData.getInstance()
						.getChapters().size() > ReadView.getHtmlIndex()) {
			try {
				String fileName = "";
				if (BookData.getInstance()
						.getChapters().get(ReadView.getHtmlIndex()) != null
						&& BookData.getInstance()
								.getChapters().get(ReadView.getHtmlIndex()).path != null) {
					String[] keys = BookData.getInstance().getChapters()
							.get(ReadView.getHtmlIndex()).path.split("/");
					if (keys != null && keys.length > 0) {
						fileName = keys[keys.length - 1];
					}
				}
				isSuccess = BookData
						.getInstance()
						.getChapters()
						.get(ReadView.getHtmlIndex())
						.loadContent(
								context,
								ReadUtil.readHtml(((isBuy ? sdBookRootPath
										: sdBookRootPathCache))
										+ "/"
										+ bookId
										+ "/htm/"
										+ fileName, isBuy));
				if (isSuccess) {
					// A pageId of "0", in any case, means the chapter start; any other value, null
					// included, runs the scan.
					if (pageId == null || !pageId.equalsIgnoreCase("0")) {
						int size = BookData.getInstance().getChapters()
								.get(ReadView.getHtmlIndex()).getPages(context)
								.size();
						int targetPage = -1;
						for (int i = 0; i < size; i++) {
							int index = BookData.getInstance().getChapters()
									.get(ReadView.getHtmlIndex()).pages.get(i).startBlock;
							int compareResult = PageNavCache
									.compareIds(BookData
											.getInstance().getChapters()
											.get(ReadView.getHtmlIndex())
											.getBlocks(context).get(index).pid, pageId);
							if (compareResult == 0
									&& BookData.getInstance().getChapters()
											.get(ReadView.getHtmlIndex()).pages
											.get(i).startOffset > pageOffset) {
								targetPage = i - 1;
								break;
							} else if (compareResult > 0) {
								targetPage = i - 1;
								break;
							}
						}
						if (targetPage == -1) {
							targetPage = BookData
									.getInstance().getChapters().get(ReadView.getHtmlIndex()).pages
									.size() - 1;
						}
						readView.setPageIndex(targetPage);
					} else {
						readView.setPageIndex(0);
					}
					refreshReadView();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.log(TAG, "getCruHtmlInfoTask run...ex = "
						+ e.getMessage());
				// An exception here does not set loadFailed: the view falls back to page 0 of the
				// target chapter, and HtmlLoadThread still sends 256 because isSuccess stays
				// false.
				fromFaq = false;
				readView.setHtmlIndex(targetHtmlIndex);
				readView.setPageIndex(0);
				refreshReadView();
			}
		}
		// fromFaq is cleared on every exit, so later loads take the record or chapter branches.
		fromFaq = false;
		return isSuccess;
	}

	/**
	 * Loads currentChapterIndex, which HtmlLoadThread has already checked lies within the chapter
	 * list; ReadView's index moves to it only after a successful load, so a failure leaves the
	 * previous chapter index in the view.
	 */
	private boolean loadHtmlByChapter() {
		boolean isSuccess = false;
		try {
			String fileName = "";
			if (BookData
					.getInstance()
					.getChapters()
					.get(currentChapterIndex) != null
					&& BookData
							.getInstance().getChapters().get(currentChapterIndex).path != null) {
				String[] keys = BookData.getInstance().getChapters()
						.get(currentChapterIndex).path.split("/");
				if (keys != null && keys.length > 0) {
					fileName = keys[keys.length - 1];
				}
			}

			isSuccess = BookData
					.getInstance()
					.getChapters()
					.get(currentChapterIndex)
					.loadContent(
							context,
							ReadUtil.readHtml(((isBuy ? sdBookRootPath
									: sdBookRootPathCache))
									+ "/"
									+ bookId
									+ "/htm/"
									+ fileName, isBuy));

			if (isSuccess) {
				readView.setHtmlIndex(currentChapterIndex);
				readView.setPageIndex(0);
				refreshReadView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(TAG, "getCruHtmlInfoTask e = " + e.getMessage());
			loadFailed = true;
			uiHandler.sendEmptyMessage(257);
		}
		return isSuccess;
	}

	/**
	 * Restores the user's saved reading record for this book: a record with both html_index and
	 * pid opens that chapter at the saved page, and anything else opens chapter 0 at page 0.
	 */
	private boolean loadHtmlFromRecord() {
		boolean isSuccess = false;
		Map<String, Object> map = readRecordDao.getReadRecord(
				PageExtra.getUserId(), bookId);
		Integer html_index = null;
		Integer savedBlock = null;
		int savedOffset = 0;
		if (map != null && map.get("html_index") != null
				&& map.get("pid") != null) {
			html_index = (Integer) map.get("html_index");
			// The stored pid is "startBlock:startOffset" of the page, both decimal. It is parsed
			// here, before the try block below.
			String[] saved = ((String) map.get("pid")).split(":");
			savedBlock = Integer.parseInt(saved[0]);
			savedOffset = saved.length > 1 ? Integer.parseInt(saved[1]) : 0;
		}
		// needReloadHtml being set also sends this method to the chapter 0 branch, even when a
		// record exists.
		if (html_index != null && savedBlock != null && !needReloadHtml) {
			currentChapterIndex = html_index;
			readView.setHtmlIndex(html_index);
			if (BookData.getInstance().getChapters() != null
					&& BookData.getInstance()
							.getChapters().size() > html_index) {
				try {
					String fileName = "";
					if (BookData
							.getInstance()
							.getChapters()
							.get(html_index) != null
							&& BookData.getInstance().getChapters()
									.get(html_index).path != null) {
						String[] keys = BookData.getInstance().getChapters()
								.get(html_index).path.split("/");
						if (keys != null && keys.length > 0) {
							fileName = keys[keys.length - 1];
						}
					}
					isSuccess = BookData
							.getInstance()
							.getChapters()
							.get(html_index)
							.loadContent(
									context,
									ReadUtil.readHtml(((isBuy ? sdBookRootPath
											: sdBookRootPathCache))
											+ "/"
											+ bookId
											+ "/htm/"
											+ fileName, isBuy));
					if (isSuccess) {
						// Position 0:0 is the chapter start, so no scan is needed.
						if (savedBlock == 0 && savedOffset == 0) {
							readView.setPageIndex(0);
						} else {
							// The record's block and offset are compared with each page's start.
							// The scan stops at the first page that starts past them, and the
							// previous page is chosen. With starts [0:0, 4:0, 4:300, 9:0] and a
							// stored 4:300, the scan stops at page 3 and selects page 2. A position
							// past every start stops nowhere, so the last page is chosen.
							int targetPage = -1;
							for (int i = 0; i < BookData
									.getInstance().getChapters()
									.get(ReadView.getHtmlIndex()).pages
									.size(); i++) {
								int startBlock = BookData
										.getInstance()
										.getChapters()
										.get(ReadView
												.getHtmlIndex()).pages
										.get(i).startBlock;
								if (startBlock < savedBlock || startBlock == savedBlock
										&& BookData.getInstance().getChapters().get(ReadView.getHtmlIndex()).pages
												.get(i).startOffset <= savedOffset) {
									continue;
								} else {
									targetPage = i - 1;
									break;
								}
							}
							if (targetPage == -1) {
								targetPage = BookData
										.getInstance().getChapters()
										.get(ReadView.getHtmlIndex()).pages
										.size() - 1;
							}
							readView.setPageIndex(targetPage);
						}
						refreshReadView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(TAG, "getCruHtmlInfoTask e = " + e.getMessage());
					readView.setHtmlIndex(html_index);
					readView.setPageIndex(0);
					loadFailed = true;
					uiHandler.sendEmptyMessage(257);
				}
			}
		} else {
			Logger.log(TAG, "getCruHtmlInfoTask run..Line 1134 else");
			if (BookData.getInstance().getChapters() != null
					&& BookData.getInstance()
							.getChapters().size() > 0) {
				// currentChapterIndex is set before loading, so a later showLoadFailure can name
				// chapter 0.
				currentChapterIndex = 0;
				try {
					String fileName = "";
					if (BookData
							.getInstance()
							.getChapters()
							.get(0) != null
							&& BookData.getInstance().getChapters()
									.get(0).path != null) {
						String[] keys = BookData.getInstance().getChapters()
								.get(0).path.split("/");
						if (keys != null && keys.length > 0) {
							fileName = keys[keys.length - 1];
						}
					}
					isSuccess = BookData
							.getInstance()
							.getChapters()
							.get(0)
							.loadContent(
									context,
									ReadUtil.readHtml(((isBuy ? sdBookRootPath
											: sdBookRootPathCache))
											+ "/"
											+ bookId
											+ "/htm/"
											+ fileName, isBuy));
					if (isSuccess) {
						readView.setHtmlIndex(0);
						readView.setPageIndex(0);
						refreshReadView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(TAG,
							"getCruHtmlInfoTask run..Line 1200 ex = "
									+ e.getMessage());
					loadFailed = true;
					uiHandler.sendEmptyMessage(257);
				}
			}
		}
		return isSuccess;
	}

	/**
	 * Runs off the UI thread and picks one loader in priority order: a forced reload, then the FAQ
	 * pid seek, then the saved record when currentChapterIndex is not a valid chapter, otherwise
	 * the chosen chapter. It reports 255 on success and 256 on failure, unless a loader already
	 * sent 257.
	 */
	class HtmlLoadThread extends Thread {
		@Override
		public void run() {
			Logger.log(TAG, "getCruHtmlInfoTask run...");
			// Resetting loadFailed first keeps a failure from an earlier run from suppressing this
			// run's message.
			loadFailed = false;
			showLoadingView();

			boolean isSuccess = false;

			if (ReadView.getHtmlIndex() != -1 && needReloadHtml) {
				isSuccess = loadCurrentHtml();
			} else if (ReadView.getHtmlIndex() != -1 && fromFaq) {
				isSuccess = loadHtmlByPid();
			} else if (currentChapterIndex < 0
					|| currentChapterIndex >= BookData.getInstance().getChapters()
							.size()) {
				isSuccess = loadHtmlFromRecord();
			} else {
				isSuccess = loadHtmlByChapter();
			}

			Logger.log(TAG, "getCruHtmlInfoTask run...isSuecce = "
					+ isSuccess);
			if (!loadFailed) {
				if (isSuccess) {
					uiHandler.sendEmptyMessage(255);
				} else {
					uiHandler.sendEmptyMessage(256);
				}
			}

			super.run();
		}
	}

	/**
	 * Called in initData before applyScreenBrightness, so the saved value is read before the
	 * reader's setting is applied.
	 */
	private void readScreenBrightness() {
		savedScreenBrightness = ReadUtil.getBrightness(this);
	}

	void applyScreenBrightness() {
		int brightness = ReadPreference.getInstance().getBrightness();
		ReadUtil.setBrightness(this, brightness);
	}

	private void restoreScreenBrightness() {
		ReadUtil.restoreBrightness(this, savedScreenBrightness);
	}

	/**
	 * Back closes one layer per press: the guide, then whatever ReadView handles, then settings,
	 * catalog, note popup and ask box; the default back handling runs only when none of these
	 * acted. Other keys go straight to the default.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (bootPageView != null) {
				rootView.removeView(bootPageView);
				bootPageView = null;
			} else if (!readView.handleBackPressed()) {
				return result;
			} else if (settingsPanel.isShowing()) {
				settingsPanel.dismiss();
			} else if (catalogPanel.isShowing()) {
				catalogPanel.dismiss();
			} else if (notePopupMenu.isShowing()) {
				notePopupMenu.dismiss();
			} else if (askView != null && askView.getParent() != null) {
				rootView.removeView(askView);
				askView = null;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Searches recursively for the directory file. The name is lower-cased before comparing, so it
	 * only matches when AppConfig.getCatalogFileName() is lower case. A file match in the
	 * current directory returns at once. Otherwise the result is the first match found in a
	 * subdirectory. listFiles gives null when the path is not a readable directory, and that
	 * yields null.
	 */
	public File findSdBookFile(String strPath) {
		File found;
		File file = new File(strPath);
		File[] aFiles = file.listFiles();
		if (null != aFiles) {

			found = null;
			for (int i = 0; i < aFiles.length; i++) {
				if (aFiles[i].isDirectory()) {
					// Once a subdirectory has yielded a match, later subdirectories are skipped,
					// but files later in this directory are still checked and take precedence.
					if (found == null) {
						found = findSdBookFile(aFiles[i].getAbsolutePath());
					}
				} else {
					String fileName = aFiles[i].getName().toLowerCase();
					if (AppConfig.getCatalogFileName().equals(fileName)) {
						String filePath = aFiles[i].getAbsolutePath();
						Logger.log("getSDBookDirectory", "FilePath = " + filePath);
						return new File(filePath);
					}
				}
			}
		} else {
			return null;
		}
		return found;
	}

	/**
	 * Applies the current theme's text colour to the four status views by the same rule as
	 * findViews.
	 */
	final void updateTextColors() {
		String textColorHex;
		if (ReadPreference.getInstance().isNightMode()) {
			textColorHex = "#bcbfbe";
		} else {
			textColorHex = ReadTheme.textColorHexes[ReadPreference
					.getInstance().getBackgroundIndex()];
		}
		pageIndexView.setTextColor(Color.parseColor(textColorHex));
		timeView.setTextColor(Color.parseColor(textColorHex));
		batteryView.setTextColor(Color.parseColor(textColorHex));
		chapterNameView.setTextColor(Color.parseColor(textColorHex));
	}

	final void updateTime() {
		// "hh" is a 12-hour clock with no AM/PM marker, so 14:05 shows as 02:05.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
		timeView.setText(sdf.format(new Date()));
	}

	public void hideMenus() {
		bottomMenuView.hide();
		topMenuView.hide();
		if (settingsPanel != null && settingsPanel.isShowing()) {
			settingsPanel.dismiss();
		}
	}

	public void showMenus() {
		bottomMenuView.show();
		topMenuView.show();
	}

	/**
	 * Menu visibility is judged by the bottom menu alone.
	 */
	public boolean isBottomMenuVisible() {
		return bottomMenuView.getView().getVisibility() == View.VISIBLE;
	}

	@Override
	protected void release() {
	}

	/**
	 * Reads the launch intent into the target fields and static state, decodes the page bitmaps
	 * and sets the layout; readView exists only once setContentView here has run.
	 */
	@Override
	protected void initData() {
		String source = getIntent().getStringExtra("from");
		String oid = getIntent().getStringExtra("oid");
		// This local shadows the static field and is copied across only when non-empty, so an
		// earlier book's id otherwise remains.
		String bookId = getIntent().getStringExtra("bookId");
		bookName = getIntent().getStringExtra("bookName");
		targetHtmlIndex = getIntent().getIntExtra("pageIndex", -1);
		isBuy = getIntent().getBooleanExtra("isBuy", false);
		modelApplication = (ModelApplication) getApplication();
		// A FAQ launch with a matching question record takes the book, chapter, offset and pid
		// from the record and marks the book as bought.
		if (StringUtil.isNotEmpty(source) && source.equals("faq")
				&& StringUtil.isNotEmpty(oid)) {
			fromFaq = true;
			String userId = PageExtra.getUserId();
			QuestionRecord detail = readRecordDao.getQuestionRecord(userId, oid);
			if (detail != null) {
				bookId = detail.bookId;
				targetHtmlIndex = detail.htmlIndex;
				pageOffset = detail.offset;
				pageId = detail.pid;
				isBuy = true;
			}
		}
		if (StringUtil.isNotEmpty(bookId)) {
			this.bookId = bookId;
		}
		readScreenBrightness();
		applyScreenBrightness();
		// The background is decoded at a sample size based on the screen size stored in onCreate.
		pageBackground = decodeBackground(ReadPreference.getInstance()
				.isNightMode() ? R.drawable.black
				: ReadTheme.backgroundResIds[ReadPreference
						.getInstance().getBackgroundIndex()], ReadStyle.screenWidth, ReadStyle.screenHeight);
		notePointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_read_notepoint_normal);
		questionPointBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.btn_question_notepoint_normal);
		waveLineBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.read_img_waveline);
		setContentView(R.layout.activity_read_main);
		readView = (ReadView) findViewById(R.id.read);
		// The chapter index defaults to 0; an explicit pageIndex outside the FAQ path becomes both
		// the view's index and currentChapterIndex and forces a reload of that chapter from page
		// 0.
		readView.setHtmlIndex(0);
		needReloadHtml = false;
		if (targetHtmlIndex != -1 && !fromFaq) {
			readView.setHtmlIndex(targetHtmlIndex);
			currentChapterIndex = targetHtmlIndex;
			needReloadHtml = true;

		}
	}

	@Override
	protected void setListeners() {
	}

	Response.Listener<Map<String, Object>> responseListener = new ReadResponseListener(this);

	Response.ErrorListener errorListener = new ReadErrorListener(this);

	/**
	 * loadDirectory selects the directory message; otherwise a chapter in range shows its name and
	 * either the buy prompt, for a non-free chapter when not bought, or the retry text.
	 */
	void showLoadFailure(boolean loadDirectory) {
		topMenuView.setBookmarked(false);
		if (loadDirectory) {
			loadFailButton.setText("获取目录失败，点击重试。");
		} else {
			if (currentChapterIndex < 0
					|| currentChapterIndex >= BookData.getInstance()
							.getChapters().size()) {
				loadFailButton.setText("获取内容失败，点击重试。");
			} else {
				pageIndexView.setText("");
				chapterNameView
						.setText(BookData.getInstance().getChapters()
								.get(currentChapterIndex).name);
				if (!isBuy
						&& !BookData
								.getInstance().getChapters().get(currentChapterIndex).isFree) {
					loadFailButton.setText("非试读章节，点击去购买。");
				} else {
					loadFailButton.setText("获取内容失败，点击重试。");
				}
			}
		}
		readView.setVisibility(View.VISIBLE);
		hideLoadingView();
		loadFailButton.setVisibility(View.VISIBLE);
	}

	/**
	 * (level + 5) / 10 rounds to the nearest ten: 47 gives 5 (battery50), 44 gives 4 and 100 gives
	 * 10, so levels from 0 to 100 stay within the eleven icons. Backgrounds 1 and 3 take the white
	 * icons, as night mode does.
	 */
	void updateBatteryIcon(int level) {
		batteryLevel = level;
		if (ReadPreference.getInstance().isNightMode()) {
			batteryView
					.setBackgroundResource(whiteBatteryIcons[(level + 5) / 10]);
		} else if (ReadPreference.getInstance().getBackgroundIndex() == 1
				|| ReadPreference.getInstance().getBackgroundIndex() == 3) {
			batteryView
					.setBackgroundResource(whiteBatteryIcons[(level + 5) / 10]);
		} else {
			batteryView.setBackgroundResource(batteryIcons[(level + 5) / 10]);
		}
	}

	/**
	 * Reuses one inflated ask box, detaching it first if attached, then refills it: the latest FAQ
	 * history entry is split on "<gg>" and its second part shown as the book excerpt, the question
	 * field is emptied, and the keyboard is forced open on it.
	 */
	final void showAskView() {
		if (askView == null) {
			askView = (LinearLayout) LayoutInflater.from(this).inflate(
					R.layout.view_ask, null);
			askView.findViewById(R.id.cancel_ask).setOnClickListener(
					askClickListener);
			askView.findViewById(R.id.send_ask).setOnClickListener(
					askClickListener);
		} else {
			if (askView.getParent() != null) {
				rootView.removeView(askView);
			}
		}
		String inbook = "";
		String[] his = HistoryManager.getInstance().getLatest(
				PageExtra.getUserId(), MarkRecord.TYPE_FAQ).content.split("<gg>");
		if (his != null && his.length > 1) {
			inbook = his[1];
			((TextView) askView.findViewById(R.id.content_inbook))
					.setText(inbook);
		}
		((EditText) askView.findViewById(R.id.content_ask)).setText("");
		((EditText) askView.findViewById(R.id.content_ask)).setHint("输入您的问题，专业老师会在24小时内为您解答");
		((TextView) askView.findViewById(R.id.faq_type_content))
		.setText(R.string.to_read);
		rootView.addView(askView);
		((EditText) askView.findViewById(R.id.content_ask)).requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(
				((EditText) askView.findViewById(R.id.content_ask)),
				InputMethodManager.SHOW_FORCED);

	}

	View.OnClickListener askClickListener = new AskClickListener(this);

	/**
	 * True for a click less than 200 ms after the last accepted click: clicks at t, t+150 and
	 * t+260 give false, true, false, since only the accepted click at t moved lastClickTime.
	 */
	public static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean doubleClick;
		if (currentTime - lastClickTime < 200) {
			doubleClick = true;
		} else {
			lastClickTime = currentTime;
			doubleClick = false;
		}
		return doubleClick;
	}

	final void hideAskView() {
		if (askView != null && askView.getParent() != null) {
			rootView.removeView(askView);
			askView = null;
		}
	}

	/**
	 * Created on first use and reused for later sends.
	 */
	LoadingDialog sendingDialog = null;

	final void showSendingDialog() {
		if (sendingDialog == null) {
			sendingDialog = new LoadingDialog(this, R.string.sending,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		}
		sendingDialog.show();
	}

	final void dismissSendingDialog() {
		if (sendingDialog != null) {
			sendingDialog.dismiss();
		}
	}

	final void showAskSuccessToast() {
		TipHelper.showTip(getApplicationContext(), R.drawable.icon_send_success,
				R.string.exam_ask_question_commit_success);
	}

	/**
	 * Built once and reused; both buttons share recommitClickListener.
	 */
	final void showRecommitDialog() {
		if (reSubmitDialog == null) {
			reSubmitDialog = new Dialog(this, R.style.gldialog);
			View view = View
					.inflate(this, R.layout.exam_dialog_recommit, null);
			reSubmitDialog.setContentView(view);
			recommitCancelView = (TextView) view
					.findViewById(R.id.exam_recommit_cancel);
			recommitOkView = (TextView) view
					.findViewById(R.id.exam_recommit_ok);
			recommitCancelView.setOnClickListener(recommitClickListener);
			recommitOkView.setOnClickListener(recommitClickListener);
		}
		reSubmitDialog.setCancelable(true);
		reSubmitDialog.show();
	}

	private View.OnClickListener recommitClickListener = new RecommitClickListener(this);

	void hideKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * The first pass decodes bounds only, to read the image size; the second decodes the raw
	 * resource stream at the computed sample size in RGB_565, two bytes per pixel.
	 */
	Bitmap decodeBackground(int res, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), res, options);
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		decodeOptions.inPurgeable = true;
		decodeOptions.inInputShareable = true;
		decodeOptions.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		decodeOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(
				getResources().openRawResource(res), null, decodeOptions);
	}

	/**
	 * Divides the image's shorter side by the matching requested side and rounds: a 1440×2560
	 * image for 720×1280 gives 1440/720 = 2, and 1000 against 720 rounds 1.39 to 1. An image
	 * within both requested sizes keeps 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}
		}
		return inSampleSize;
	}
}
