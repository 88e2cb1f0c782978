/*
 * Shows the user's bookshelf as a fragment. It fills a list of ShelfBook entries either from the
 * local shelf store or from the server, where a signed order-book request is followed by a
 * download-URL request. Taps on a book turn into reading, or into starting, pausing or resuming a
 * download. Download state lives in each book's EbookInfo status. Taps change it, and so does a
 * registered DownloadReceiver that listens for progress broadcasts; most of those changes end by
 * sending message 15 to the shared handler. onActivityCreated sets things up in a fixed order
 * (objects, views, listeners, receiver), and the fragment also offers a once-a-day prompt to clear
 * exam records, doing that work on background threads.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.exam.manager.ExamManager;
import com.obdera.chinalawedu.ebook.exam.db.CollectRepository;
import com.obdera.chinalawedu.ebook.exam.db.ExamRecordDao;
import com.obdera.chinalawedu.ebook.exam.db.ExamStatDao;
import com.obdera.chinalawedu.ebook.exam.db.model.ExamQuestion;
import com.obdera.chinalawedu.ebook.exam.db.model.ExamStat;
import com.obdera.chinalawedu.ebook.exam.entity.Question;
import com.obdera.chinalawedu.ebook.exam.ui.ExamQuestionComparator;
import com.obdera.chinalawedu.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinalawedu.ebook.jpush.util.JPushCounter;
import com.obdera.chinalawedu.ebook.push.dao.PushDao;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.read.ui.ReadActivity;
import com.obdera.chinalawedu.ebook.shelf.adapter.BookshelfAdapter;
import com.obdera.chinalawedu.ebook.shelf.dialog.ShelfBookDialog;
import com.obdera.chinalawedu.ebook.shelf.dialog.ShelfBookDialog.ShelfBookSelectListener;
import com.obdera.chinalawedu.ebook.shelf.dialog.ShelfDownload.ShelfDownloadListener;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.model.ShelfTip;
import com.obdera.chinalawedu.ebook.shelf.model.ShelfTipPopup;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCallback;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCommand;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadTaskManager;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.request.EbookUrlRequest;
import com.obdera.chinalawedu.ebook.shopping.ui.BookListActivity;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaListAdapter;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.frame.jpush.observer.JPushHistoryObserver;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The second constructor takes the hosting MainActivity as a Context, so the ValidFragment lint
 * check is suppressed. When the framework recreates the fragment through the no-argument
 * constructor, onActivityCreated and onResume fill in context and mainActivity instead.
 */
@SuppressLint("ValidFragment")
public class BookshelfActivity extends Fragment implements View.OnClickListener {
    /**
     * Marks every shelf entry whose id matches bookId as status 2 and queues its EbookInfo with
     * the download manager. Message 15 is sent once after the loop, and only when the list has
     * entries. A null bookId matches nothing. With no connection nothing changes, and a
     * network-error runnable is posted to the UI thread instead.
     */
    private void startDownload(String bookId) {
        if (NetworkUtils.isConnected(context)) {
            if (shelfBooks != null && !shelfBooks.isEmpty()) {
                for (ShelfBook book : shelfBooks) {
                    if (bookId != null && bookId.equals(book.getBookId())) {
                        book.getEbookInfo().setStatus(2);
                        downloadManager.startDownload("", book.getEbookInfo(), 0);
                    }
                }
                handler.sendEmptyMessage(15);
            }
        } else {
            mainActivity.runOnUiThread(new NetErrorOnStartRunnable(this));
        }
    }

    /**
     * Sets status 4 before calling pauseDownload, so the row shows the paused state before the
     * service reacts. Unlike startDownload, message 15 is sent inside the loop, once per matching
     * book, so nothing is sent when no entry matches.
     */
    private void stopDownload(String bookId) {
        if (NetworkUtils.isConnected(context)) {
            if (shelfBooks != null && !shelfBooks.isEmpty()) {
                for (ShelfBook book : shelfBooks) {
                    if (bookId != null && bookId.equals(book.getBookId())) {
                        book.getEbookInfo().setStatus(4);
                        downloadManager.pauseDownload("", book.getEbookInfo());
                        handler.sendEmptyMessage(15);
                    }
                }
            }
        } else {
            mainActivity.runOnUiThread(new NetErrorOnPauseRunnable(this));
        }
    }

    /**
     * Has the same shape as startDownload but calls resumeDownload, putting matches back to status
     * 2. onBookClick reaches it for books in status 4.
     */
    private void resumeDownload(String bookId) {
        if (NetworkUtils.isConnected(context)) {
            if (shelfBooks != null && !shelfBooks.isEmpty()) {
                for (ShelfBook book : shelfBooks) {
                    if (bookId != null && bookId.equals(book.getBookId())) {
                        book.getEbookInfo().setStatus(2);
                        downloadManager.resumeDownload("", book.getEbookInfo(), 0);
                    }
                }
                handler.sendEmptyMessage(15);
            }
        } else {
            mainActivity.runOnUiThread(new NetErrorOnResumeRunnable(this));
        }
    }

    /**
     * Called for broadcast cmd 0 just before the manager's stopAll. Each status 2 book goes to
     * status 4 through updateDownloadProgress, and one message 15 is sent at the end. Entries
     * without an EbookInfo are passed over.
     */
    private void markDownloadingAsPaused() {
        // The service empties the queue before this broadcast arrives: every book shown downloading is paused.
        for (ShelfBook book : this.shelfBooks) {
            if (book.getEbookInfo() != null && book.getEbookInfo().getStatus() == 2) {
                updateDownloadProgress(book.getBookId(), 4);
            }
        }
        this.handler.sendEmptyMessage(15);
    }

    /**
     * Returns the EbookInfo of the first shelf book with this id and resets its status to 0 as a
     * side effect. It returns null for an empty id, an empty list or no match. The unzip-failure
     * path uses it, so the book whose files are deleted also shows as not downloaded.
     */
    private EbookInfo findBookById(String bookId) {
        if (!HttpUtils.isEmpty(bookId)) {
            if (!this.shelfBooks.isEmpty()) {
                for (ShelfBook book : this.shelfBooks) {
                    if (bookId.equals(book.getBookId())) {
                        book.getEbookInfo().setStatus(0);
                        return book.getEbookInfo();
                    }
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Passes bookId, bookName and isBuy as extras to ReadActivity, then records the read time in
     * the shelf store after the launch.
     */
    public void openReadActivity(String bookId, String bookName, boolean isBuy) {
        Intent intent = new Intent(this.context, ReadActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("isBuy", isBuy);
        intent.putExtra("bookName", bookName);
        startActivity(intent);
        this.shelfDao.updateReadTime(bookId);
    }


    /**
     * Maps the integer cmd extra of each download-update broadcast onto shelf state. A missing cmd
     * defaults to -1, so such an intent takes the failure path. Handled values are -1, 0, 5, 6, 7
     * and 8; any other value is ignored.
     */
    public class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int cmd = intent.getIntExtra("cmd", -1);
			String bookId = intent.getStringExtra("bookid");
			int percent = intent.getIntExtra("percent", 0);
			int size = intent.getIntExtra("size", 0);
			int downloadSize = intent.getIntExtra("downloadSize", 0);
			switch(cmd){
			case -1:
				Logger.debug(TAG, "DownloadBroadcastCMDConstants::下载失败");
				// Pauses whatever DownloadCommand reports as the current book, then decides by
				// downloadSize. With nothing received, the book returns to status 0 and its stored
				// download record is reset; otherwise it stays at status 4 so it can be resumed.
				// For example, a failure after 300 of 1000 bytes leaves status 4, and a failure
				// before the first byte leaves status 0. The task is removed either way, and any
				// exception is only printed.
				try {
					downloadManager.pauseDownload("", DownloadCommand.getCurrentBook());
					if (downloadSize == 0) {
						updateDownloadProgress(bookId, 0);
						new ShelfBookChecker(context).resetDownload(bookId);
					} else {
						updateDownloadProgress(bookId, 4);
					}
					downloadManager.removeTask(bookId);
					handler.sendEmptyMessage(15);
					TipHelper.showTip(context, R.drawable.tips_error,
							R.string.service_error);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			
			// The shelf is marked first and the manager stopped afterwards, so the list already
			// shows paused books when stopAll runs.
			case 0:
				markDownloadingAsPaused();
				downloadManager.stopAll();
				break;			

			// Progress goes to the adapter by percent, and the sizes are copied onto the book's
			// EbookInfo. No message 15 is sent here, so the adapter's updateProgress is what keeps
			// the row current.
			case 5:
				bookAdapter.updateProgress(bookId, percent);
				updateDownloadState(bookId, 2, downloadSize, size);
				break;			

			// The book goes back to status 0 and its files are deleted through the EbookInfo from
			// findBookById, which also sets 0. The stored record is reset and the task dropped, so
			// a later tap starts a fresh download.
			case 7:
				Logger.debug("main", "DownloadBroadcastCMDConstants::文件解压失败");
				updateDownloadProgress(bookId, 0);
				downloadManager.deleteDownload(findBookById(bookId));
				new ShelfBookChecker(context).resetDownload(bookId);
				downloadManager.removeTask(bookId);
				handler.sendEmptyMessage(15);
				break;

			// The task is removed before status 1 is set; status 1 is what makes onBookClick open
			// the reader.
			case 8:
				Logger.debug("main", "DownloadBroadcastCMDConstants::下载完成");
				downloadManager.removeTask(bookId);
				updateDownloadProgress(bookId, 1);
				handler.sendEmptyMessage(15);
				break;
				
			case 6:
				Logger.debug("main", "DownloadBroadcastCMDConstants::解压中");
				break;
			}
		}
    	
    }

    /**
     * Starts a new SyncThread, bound to this fragment, on each call.
     */
    final void startSyncThread() {
        new SyncThread(this).start();
    }


    /**
     * Shows the progress overlay and spins the loading icon about its own centre at one turn per
     * second. It repeats Integer.MAX_VALUE times, in effect until hideLoading clears the
     * animation.
     */
    private void showLoading() {
        this.progressLayout.setVisibility(View.VISIBLE);
        this.loadingText.setText("正在加载中...");
        RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Integer.MAX_VALUE);
        this.loadingIcon.startAnimation(animation);
    }

    final void hideLoading() {
        this.progressLayout.setVisibility(View.GONE);
        this.loadingIcon.clearAnimation();
    }

    /**
     * Creates the receiver and filter only on the first call, so later calls register the same
     * objects again. An IllegalArgumentException from registration is swallowed. onDestroy
     * unregisters the receiver through TipHelper.
     */
    private void registerDownloadReceiver() {
        if (this.downloadReceiver == null) {
            this.downloadReceiver = new DownloadReceiver();
            this.downloadFilter = new IntentFilter();
            this.downloadFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        try {
            this.mainActivity.registerReceiver(this.downloadReceiver, this.downloadFilter);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Sets the status on every entry with this id, duplicates included, not only the first. It
     * does nothing for an empty id or list, and it sends no handler message, so callers send
     * message 15 themselves. An exception, such as from a book with no EbookInfo, is printed and
     * ends the loop early.
     */
    private void updateDownloadProgress(String bookId, int state) {
        try {
            if (!HttpUtils.isEmpty(bookId)) {
                if (!(this.shelfBooks == null || this.shelfBooks.isEmpty())) {
                    for (ShelfBook book : this.shelfBooks) {
                        if (bookId.equals(book.getBookId())) {
                            book.getEbookInfo().setStatus(state);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the downloaded and total sizes from a progress broadcast onto every matching book.
     * The guards and the exception handling are the same as in updateDownloadProgress.
     */
    private void updateDownloadState(String bookId, int state, int downloadSize, int size) {
        try {
            if (!HttpUtils.isEmpty(bookId)) {
                if (!(this.shelfBooks == null || this.shelfBooks.isEmpty())) {
                    for (ShelfBook book : this.shelfBooks) {
                        if (bookId.equals(book.getBookId())) {
                            book.getEbookInfo().setDownloadedSize(downloadSize);
                            book.getEbookInfo().setSize(size);
                        }
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public DownloadTaskManager getDownloadManager() {
        return downloadManager;
    }

    /**
     * Used when the framework recreates the fragment; context and mainActivity are then filled in
     * onActivityCreated.
     */
    public BookshelfActivity(){}

    /**
     * Casts the given context to MainActivity, so it must be the hosting MainActivity or the cast
     * throws.
     */
    public BookshelfActivity(Context context) {
        this.mainActivity = (MainActivity) context;
        this.context = context;
    }

    View contentView;


    /**
     * Set in onBookSelected before the book dialog opens, and read by the listeners that receive
     * this fragment.
     */
    ShelfBook selectedBook;
    /**
     * The shared list behind the adapter and every download state change. Each load replaces the
     * whole list, so the adapter only sees the new list once refreshList or the handler passes it
     * in.
     */
    private List<ShelfBook> shelfBooks;
    /**
     * Filled by loadLocalData and shown by showTipsPopup.
     */
    private List<ShelfTip> shelfTips;
    /**
     * Set to null before each exam-clean thread starts.
     */
    ArrayList<Question> examList;
    private BookshelfAdapter bookAdapter;
    ShelfBookChecker shelfDao;
    private PushDao pushDao;
    private ShelfTipPopup tipPopup;


    private FrameLayout rootLayout;

    private Button settingButton;
    private Button shoppingButton;
    XListView bookListView;
    private ImageView pushImage;
    private ImageView loadingIcon;
    private TextView loadingText;

    private LinearLayout progressLayout;
    private View examCleanView;

    /**
     * Counts read in showExamCleanTip. When lastExamCount is 0, the clean-last button only
     * dismisses the tip.
     */
    int lastExamCount;
    int allExamCount;
    Animation pushInAnimation;
    private DownloadReceiver downloadReceiver;
    private IntentFilter downloadFilter;

    DownloadTaskManager downloadManager;
    private DownloadCallback downloadCallback;
    private JPushHistoryObserver jpushObserver;
    private ExamManager examManager;
    private ExamRecordDao examRecordDao;
    BookLoader bookLoader;

    /**
     * The one handler for this fragment. Download paths and loads send message 15 to it, the JPush
     * observer is built on it, and onDestroy clears everything queued on it.
     */
    Handler handler = new BookshelfHandler(this);

	ShelfDownloadListener  downloadListener = new BookshelfDownloadListener(this);
    /**
     * The Volley callbacks for the order-book and download-URL requests. They are created once and
     * reused for every request this fragment sends.
     */
    Response.Listener<List<ShelfBook>> orderCallback = new OrderSuccessListener(this);
    Response.ErrorListener orderErrorListener = new OrderErrorListener(this);
    Response.Listener<List<EbookInfo>> ebookCallback = new EbookSuccessListener(this);
    Response.ErrorListener ebookErrorListener = new EbookErrorListener(this);
    String TAG = "BookshelfActivity";
    ShelfBookSelectListener bookSelectListener = new BookSelectListener(this);
	MainActivity mainActivity;
	

	Context context;
	
    /**
     * Each start reads all shelf books from the store, not only the current user's, rebuilds the
     * list, and then shows tips if any were loaded earlier.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadShelfFromDb();
        showTipsPopup();
    }

    /**
     * Falls back to the application context and getActivity when the fragment was built without
     * the Context constructor. findViews needs the view inflated in onCreateView, initListeners
     * needs the views from findViews, and registration needs mainActivity, hence this order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.info(TAG, "onActivityCreated");
        if(context == null){
        	context = ModelApplication.getAppContext();
        }
        if(mainActivity == null){
        	mainActivity = (MainActivity) getActivity();
        }
        // If the slide-in animation fails to load, the error is printed and pushInAnimation stays
        // null; showExamCleanTip checks for that.
        try {
        	pushInAnimation = AnimationUtils.loadAnimation(context, R.anim.push_bottom_in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initObjects();
        findViews();
        initListeners();
        registerDownloadReceiver();
        // The observer posts through the shared handler, also watches descendant URIs, and is
        // removed in onDestroy.
        jpushObserver = new JPushHistoryObserver(handler);
        getActivity().getContentResolver().registerContentObserver(JPushHistoryContentProvider.historyUri, true, jpushObserver);
    }

    /**
     * Shows the push marker only when the unread count is above zero.
     */
    final void updatePushImage() {
        if (JPushCounter.getUnreadCount(context) > 0) {
            pushImage.setVisibility(View.VISIBLE);
        } else {
            pushImage.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.info(TAG, "onCreateView");
        contentView = inflater.inflate(R.layout.activity_bookshelf_main, container, false);
        return contentView;
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Shows the tip at most once per calendar day: the stored tip date is compared with today's
     * yyyy-MM-dd, and a blank user id skips the check. The tip also needs at least one record in
     * either count, and a last exam date other than today. For example, if the tip last showed
     * yesterday, there are 12 records and the last exam was on an earlier day, the tip appears and
     * today's date is stored.
     */
    private void showExamCleanTip() {
        String lastTipDate = AppSettings.getInstance().getExamTipDate();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        boolean isSameDate = lastTipDate.equals(dateFormat.format(new Date()));
        String userId = AppSettings.getInstance().getUserId();
        if (!isSameDate && !"".equals(userId)) {
            this.allExamCount = this.examRecordDao.getAllCount(1, AppSettings.getInstance().getUserId(), 0);
            this.lastExamCount = this.examRecordDao.getLastCount(1, AppSettings.getInstance().getUserId(), 0);
            String date = this.examRecordDao.getLastExamTime(userId);
            // Keeps only the first ten characters, the date part, so the value can be compared
            // with today's formatted date.
            if (date != null && date.length() >= 10) {
                date = date.substring(0, 10);
            }
            if ((this.allExamCount != 0 || this.lastExamCount != 0) && !dateFormat.format(new Date()).equals(date)) {
                if (this.examCleanView == null) {
                    this.examCleanView = View.inflate(this.context, R.layout.view_exam, null);
                }
                // An empty date is replaced with a fixed word before it is formatted into the
                // message.
                if ("".equals(date)) {
                    date = "之前";
                } else {
                    date = date.substring(0, 10);
                }
                TextView examClearingText = (TextView) this.examCleanView.findViewById(R.id.exam_clean_info);
                String examClearText = String.format(getResources().getString(R.string.view_exam_toast), date, this.lastExamCount, this.allExamCount);
                SpannableStringBuilder builder = new SpannableStringBuilder(examClearText);
                // Colours red the text between the first 有 and the first 道, and again between the
                // last such pair. These are the spans that hold the two counts in the formatted
                // string.
                builder.setSpan(new ForegroundColorSpan(Color.RED), examClearText.indexOf("有") + 1, examClearText.indexOf("道"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(Color.RED), examClearText.lastIndexOf("有") + 1, examClearText.lastIndexOf("道"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                examClearingText.setText(builder);
                Button cleanAll = (Button) this.examCleanView.findViewById(R.id.exam_clean_all);
                Button cleanLast = (Button) this.examCleanView.findViewById(R.id.exam_clean_last);
                ImageView cleanClose = (ImageView) this.examCleanView.findViewById(R.id.exam_clean_close);
                LinearLayout tipView = (LinearLayout) this.examCleanView.findViewById(R.id.exam_tip_view);
                cleanAll.setOnClickListener(this);
                cleanLast.setOnClickListener(this);
                cleanClose.setOnClickListener(this);
                // The tip is laid over the root layout and stays there until dismissExamTip
                // removes it. The date is saved only after the tip is shown.
                this.rootLayout.addView(this.examCleanView);
                if (this.pushInAnimation != null) {
                    tipView.startAnimation(this.pushInAnimation);
                }
                AppSettings.getInstance().setExamTipDate(new Date());
            }
        }
    }


    /**
     * Loads data only when mainActivity is unset, in which case it is first filled from
     * getActivity, or when page 1 is current. A refresh runnable is posted two seconds later on
     * the shared handler, and onDestroy clears it if it is still pending.
     */
    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("main", "onResume");

        if (mainActivity == null||mainActivity.getCurrentPage() == 1) {
        	if(mainActivity == null) mainActivity = (MainActivity) getActivity();
            loadBooks();
            updatePushImage();
            handler.postDelayed(new RefreshDelayRunnable(this), 2000);
        }
    }

    /**
     * Needs findViews to have run first, since all three views are used here.
     */
    private void initListeners() {
        this.bookListView.setRefreshListener(new ListRefreshCallback(this), 500);
        this.settingButton.setOnClickListener(new SettingsClickListener(this));
        this.shoppingButton.setOnClickListener(new ShoppingClickListener(this));
    }

    /**
     * Reads every view from contentView, so onCreateView must already have inflated it.
     * Pull-to-refresh is enabled and load-more is disabled.
     */
    private void findViews() {
        this.rootLayout = (FrameLayout) this.contentView.findViewById(R.id.root);
        this.settingButton = (Button) this.contentView.findViewById(R.id.settingButton);
        this.shoppingButton = (Button) this.contentView.findViewById(R.id.shoppingButton);
        this.bookListView = (XListView) this.contentView.findViewById(R.id.bookshelf_list);
        this.pushImage = (ImageView) this.contentView.findViewById(R.id.pushimage);
        this.bookListView.setPullRefreshEnable(true);
        this.bookListView.setPullLoadEnable(false);
        this.progressLayout = (LinearLayout) this.contentView.findViewById(R.id.ll_progress);
        this.loadingIcon = (ImageView) this.contentView.findViewById(R.id.iv_loading);
        this.loadingText = (TextView) this.contentView.findViewById(R.id.tv_loading_text);
    }

    /**
     * Builds the stores and gets the download manager through getInstance with this fragment's
     * callback. shelfBooks and shelfTips start as empty lists, so they are non-null before the
     * first load.
     */
    private void initObjects() {
        Logger.verbose("wb", Thread.currentThread().getId() + "-----------");
        this.downloadCallback = new DownloadCallback(this.context);
        this.shelfDao = new ShelfBookChecker(this.context);
        this.pushDao = new PushDao(this.context);
        this.shelfBooks = new ArrayList();
        this.shelfTips = new ArrayList();
        this.bookLoader = new BookLoader();
        this.downloadManager = DownloadTaskManager.getInstance(this.context, this.downloadCallback);
        this.examRecordDao = new ExamRecordDao(this.context);
        this.examManager = ExamManager.getInstance();
    }

    /**
     * Fetches from the server only right after an auto-login and then clears the logged-in flag,
     * so later resumes read local data.
     */
    private void loadBooks() {
        if (PageExtra.isAutoLogin() && PageExtra.isLoggedIn()) {
            loadFromNet(false);
            PageExtra.setLoggedIn(false);
        } else {
            loadLocalData();
        }
    }

    /**
     * With a connection and no device restriction, shows either the list's own refresh indicator
     * (for a pull) or the loading overlay, then requests the ordered books. Otherwise it falls
     * back to local data and shows the offline tip.
     */
    final void loadFromNet(boolean isFromPullRefresh) {
        Logger.debug("main", "fillNet");
        if (NetworkUtils.isConnected(this.context) && !DeviceStateChecker.isRestricted(this.context)) {
            if (isFromPullRefresh) {
                this.bookListView.startRefresh();
            } else {
                showLoading();
            }
            fetchOrderedBooks();
            return;
        }
        loadLocalData();
        TipHelper.showTip(this.context, R.drawable.tips_warning, R.string.please_online_fault);
    }

    /**
     * Reads the current user's books and tips, replacing both lists. It sends message 15 rather
     * than calling refreshList directly.
     */
    final void loadLocalData() {
        Logger.debug("main", "fillData");
        this.shelfBooks = this.shelfDao.getBooks(PageExtra.getUserId());
        this.shelfTips = this.shelfDao.getTips(PageExtra.getUserId());
        this.handler.sendEmptyMessage(15);
    }

    /**
     * Uses getAllBooks rather than the user-filtered getBooks, then refreshes the list at once.
     */
    private void loadShelfFromDb() {
        this.shelfBooks = this.shelfDao.getAllBooks();
        refreshList();
    }

    /**
     * Builds the adapter chain, a BookshelfAdapter wrapped in an AnimaListAdapter, on first use or
     * when the list has lost its adapter. Otherwise it hands the current shelfBooks to the
     * existing adapter. A non-empty shelf also triggers the exam-clean tip check.
     */
    final void refreshList() {
        if (this.bookAdapter == null || this.bookListView.getAdapter() == null) {
            this.bookAdapter = new BookshelfAdapter(this.context, this.shelfBooks, this);
            AnimaBaseAdapter listAdapter = new AnimaListAdapter(this.bookAdapter);
            listAdapter.setListView(this.bookListView);
            this.bookListView.setAdapter(listAdapter);
        } else {
            this.bookAdapter.setData(this.shelfBooks);
        }
        if (this.shelfBooks != null && this.shelfBooks.size() != 0) {
            showExamCleanTip();
        }
    }

    /**
     * Handles only package types that are empty or 1; any other type just shows a tip. A book of
     * type 1 without an EbookInfo cannot be read.
     */
    public void onBookClick(ShelfBook item) {
        if (HttpUtils.isEmpty(item.getPackageType()) || "1".equals(item.getPackageType())) {
            if (item != null && "1".equals(String.valueOf(item.getBookType())) && item.getEbookInfo() == null) {
                TipHelper.showTip(this.context, R.drawable.tips_smile, R.string.book_not_read);
                return;
            }
            boolean isBuy;
            if (item.getIsBuy() == 1) {
                isBuy = true;
            } else {
                isBuy = false;
            }
            // For example, isBuy false opens the reader whatever EbookInfo holds, while isBuy true
            // with a null EbookInfo shows the toast and returns.
            if (item.getEbookInfo() == null || !isBuy) {
                if (item.getEbookInfo() == null && isBuy) {
                    Toast.makeText(this.context, "图书无法下载 请联系客服", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    openReadActivity(item.getBookId(), item.getBookName(), isBuy);
                    return;
                }
            }
            // Status 0 starts a download, 1 opens the reader, 2 pauses with a tip, and 4 resumes;
            // any other value does nothing.
            switch (item.getEbookInfo().getStatus()) {
                case 0:
                    Logger.debug("main", "没有下载");
                    startDownload(item.getBookId());
                    return;
                case 1:
                    Logger.debug("main", "图书已经下载完成 点击进入阅读界面");
                    openReadActivity(item.getBookId(), item.getBookName(), isBuy);
                    return;
                case 2:
                    Logger.debug("main", "下载中");
                    stopDownload(item.getBookId());
                    TipHelper.showTip(this.context, R.drawable.tips_warning, R.string.bookshelf_pause);
                    return;
                case 4:
                    Logger.debug("main", "继续下载");
                    resumeDownload(item.getBookId());
                    return;
                default:
                    return;
            }
        } else {
            TipHelper.showTip(this.context, R.drawable.tips_warning, R.string.book_shelf_click_taocan);
        }
    }

    public void openBookShop() {
        startActivity(new Intent(this.context, BookListActivity.class));
    }

    /**
     * The book is stored before the dialog opens, so the select listener can act on selectedBook.
     * The dialog gets the book's name and purchase flag.
     */
    public void onBookSelected(ShelfBook book) {
        this.selectedBook = book;
        ShelfBookDialog dialog = new ShelfBookDialog(this.context, this.selectedBook.getBookName(), this.selectedBook.getIsBuy());
        dialog.setOnSelectListener(this.bookSelectListener);
        dialog.showDialog();
    }

    /**
     * The left button confirms and the right one cancels, both through listeners that receive this
     * fragment. Touches outside the dialog do not close it.
     */
    protected void showDeleteDialog() {
        TipDialog.getInstance(this.context).withBackground(R.drawable.dialog_bg).withTitle("删除提示").withTitleColor(Color.BLACK).withMessage(
                "删除后 书籍相关的高亮笔记等数据也会被清除 确定删除吗?").withDividerColor("#50A0B8").withIcon(
                this.context.getResources().getDrawable(R.drawable.notify_dialog)).setCancelableOnTouchOutside(false).withDuration(500).withAnimation(
                DialogAnimation.SlideBottom).withLeftButtonText("确定").withRightButtonText("取消").setLeftButtonClick(new DeleteConfirmListener(this))
                .setRightButtonClick(new DeleteCancelListener(this)).show();
    }

    /**
     * The popup is created once, with the tips present at that time. Later calls reuse it and
     * return early if it is already showing. Setting a background together with outside-touchable
     * lets the PopupWindow close on outside touches. Each display marks the tips as shown.
     */
    final void showTipsPopup() {
        if (this.shelfTips != null && this.shelfTips.size() > 0) {
            if (this.tipPopup == null) {
                this.tipPopup = new ShelfTipPopup(this.context, this.shelfTips, PageExtra.getUserId());
                this.tipPopup.setFocusable(true);
                this.tipPopup.setBackgroundDrawable(new BitmapDrawable());
                this.tipPopup.setOutsideTouchable(true);
            } else if (this.tipPopup.isShowing()) {
                return;
            }
            this.tipPopup.showAtLocation(this.rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            AppSettings.getInstance().setTipsShown();
        }
    }

    /**
     * Signs the user id, today's formatted date and the personal key, and sends uid, time, class
     * ids and phone type 1 in the query. The result comes back through orderCallback or
     * orderErrorListener.
     */
    private void fetchOrderedBooks() {
        if (NetworkUtils.isConnected(this.context) && !DeviceStateChecker.isRestricted(this.context)) {
            String currentDate = DateUtils.formatDate(new Date());
            String pkey = SignUtils.sign(PageExtra.getUserId() + currentDate + AppConfig.getPersonalKey());
            Map<String, String> orderParams = new HashMap();
            orderParams.put("pkey", pkey);
            orderParams.put("time", currentDate);
            orderParams.put("uid", PageExtra.getUserId());
            orderParams.put("classIDs", AppSettings.getInstance().getClassIds());
            orderParams.put("smallClassIDs", "");
            orderParams.put("phoneType", "1");
            String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getUserOrderBook.shtm", orderParams);
            BaseApplication.getInstance().getRequestQueue().add(new OrderBookRequest(url, this.orderCallback, this.orderErrorListener));
        } else {
            TipHelper.showTip(this.context, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }

    /**
     * Expects a comma-terminated list of ids and strips the final comma before requesting URLs, so
     * "12,34," becomes "12,34". An empty string, or one without a trailing comma, falls back to
     * local data.
     */
    final void onBookIdsReceived(String bookIds) {
        Logger.debug("main", "bookids::" + bookIds);
        if (HttpUtils.isEmpty(bookIds) || !bookIds.endsWith(",")) {
            loadLocalData();
        } else {
            fetchDownloadUrl(bookIds.substring(0, bookIds.length() - 1));
        }
    }

    /**
     * The signature here also covers bookIds, placed between the user id and the date.
     */
    private void fetchDownloadUrl(String bookIds) {
        if (NetworkUtils.isConnected(this.context) && !DeviceStateChecker.isRestricted(this.context)) {
            String uid = PageExtra.getUserId();
            String currentDate = DateUtils.formatDate(new Date());
            String pkey = SignUtils.sign(
                    uid + bookIds + currentDate + AppConfig.getPersonalKey());
            Map<String, String> orderParams = new HashMap();
            orderParams.put("pkey", pkey);
            orderParams.put("time", currentDate);
            orderParams.put("uid", uid);
            orderParams.put("ebookIDs", bookIds);
            String url = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getdownEbookURL.shtm",
                    orderParams);
            BaseApplication.getInstance().getRequestQueue().add(new EbookUrlRequest(url, this.ebookCallback, this.ebookErrorListener));
        } else {
            TipHelper.showTip(this.context, R.drawable.tips_warning, R.string.please_online_fault);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.info(this.TAG, "onPause");
        if (mainActivity.getCurrentPage() != 1) {
            return;
        }
    }

    /**
     * Handles only the three exam-tip buttons. Each one dismisses the tip. The clean-last button
     * starts its thread only when the last session had records.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exam_clean_all:
                cleanAllExamAsync();
                dismissExamTip();
                return;
            case R.id.exam_clean_last:
                if (this.lastExamCount != 0) {
                    cleanLastExamAsync();
                }
                dismissExamTip();
                return;
            case R.id.exam_clean_close:
                dismissExamTip();
                return;
            default:
                return;
        }
    }

    /**
     * Shows the overlay and clears examList before the thread starts; the thread is given this
     * fragment.
     */
    private void cleanLastExamAsync() {
        showLoading();
        this.examList = null;
        new ExamLastCleanThread(this).start();
    }

    /**
     * Reads the exam records for the user id held in AppSettings.
     */
    final ArrayList<Question> getExamRecords() {
        return this.examRecordDao.getExamRecords(AppSettings.getInstance().getUserId());
    }

    private void cleanAllExamAsync() {
        showLoading();
        this.examList = null;
        new ExamAllCleanThread(this).start();
    }

    /**
     * Takes the preliminary questions from ExamManager when they are loaded, and otherwise pages
     * them from the record store with step 1. sortExamQuestions rebuilds exerciseList in place, so
     * the list returned here holds the sorted questions.
     */
    final List<Question> collectExamQuestions() {
        List<Question> exerciseList = new ArrayList();
        List<Question> prelims = new ArrayList();
        List<Question> predictions = new ArrayList();
        if (this.examManager.prelimLoaded) {
            prelims.addAll(this.examManager.prelimQuestions);
        } else {
            prelims = loadExamQuestions(1);
        }
        if (this.examManager.predictLoaded) {
            predictions.addAll(this.examManager.predictQuestions);
        } else {
            loadExamQuestions(2);
        }
        exerciseList.addAll(prelims);
        sortExamQuestions(exerciseList);
        return exerciseList;
    }

    /**
     * Splits the ids into main questions and reading questions. Ids returned by getExcludedIds are
     * removed. Ids from getIncludedIds that were also in the original list form the reading group,
     * and whatever remains is the main group. The passed list is cleared and refilled, so callers
     * see the result in their own list. Main questions get indexes 0 to mainCount-1, and reading
     * ones continue from mainCount.
     */
    private List<Question> sortExamQuestions(List<Question> examList) {
        if (examList == null || examList.size() == 0) {
            return new ArrayList();
        }
        List<String> examIds = new ArrayList();
        for (Question question : examList) {
            examIds.add(question.questionId);
        }
        CollectRepository collectRepository = new CollectRepository(this.context);
        List<String> parentExamIds = collectRepository.getExcludedIds(examIds);
        List<String> readExamIds = collectRepository.getIncludedIds(parentExamIds);
        readExamIds.retainAll(examIds);
        examIds.removeAll(parentExamIds);
        examIds.removeAll(readExamIds);
        int mainCount = examIds.size();
        ExamStat examStat = null;
        ExamStatDao examStatDao = new ExamStatDao();
        examList.clear();
        String uid = AppSettings.getInstance().getUserId();
        for (int i = 0; i < mainCount; i++) {
            ExamQuestion examQuestion = collectRepository.getQuestion(examIds.get(i));
            if (examQuestion != null) {
                // examStat is dereferenced for its type name, so every question type found must
                // have a stat row.
                examStat = examStatDao.getExamStat(String.valueOf(examQuestion.getQuesTypeId()), examQuestion.getSubjectId());
                examList.add(new Question(examQuestion, collectRepository, uid, i, examStat.getTypeName(), true));
            }
        }
        List<Question> readingList = new ArrayList();
        int count = readExamIds.size();
        for (int i = mainCount; i < mainCount + count; i++) {
            ExamQuestion examQuestion = collectRepository.getQuestion(readExamIds.get(i - mainCount));
            if (examQuestion != null) {
                readingList.add(new Question(examQuestion, collectRepository, uid, i, "阅读理解", true));
            }
        }
        List<Question> result = mergeExamQuestions(examList, readingList, collectRepository);
        String lastChapterNo = "";
        int chapterIndex = 0;
        // chapterIndex counts changes of chapterNo along the merged order, starting at 1. The
        // sequence A, A, B, A gives 1, 1, 2, 3.
        for (Question question : result) {
            if (!lastChapterNo.equals(question.chapterNo)) {
                chapterIndex++;
                lastChapterNo = question.chapterNo;
            }
            question.chapterIndex = chapterIndex;
        }
        return result;
    }

    /**
     * Sorts the main questions with ExamQuestionComparator and gives the i-th one sortIndex
     * (i+1)*1000+i, which gives 1000, 2001, 3002. Reading questions continue the position count j
     * from examCount. chapterIndex starts at examCount-1 and rises on each new chapter id, while
     * each question in a chapter adds 0.01 per place. With 2 main questions and reading chapters
     * X, X, Y, the values are 3002.01, 4002.02 and 5003.01.
     */
    private static List<Question> mergeExamQuestions(List<Question> examList,
            List<Question> readingList, CollectRepository collectRepository) {
        Comparator<Question> comparator = new ExamQuestionComparator();
        Collections.sort(examList, comparator);
        int examCount = examList.size();
        int i = 0;
        while (true) {
            if (i >= examCount) {
                break;
            }
            examList.get(i).sortIndex = (i + 1) * 1000 + i;
            i++;
        }
        String lastChapterId = "";
        int chapterIndex = examCount - 1;
        int inChapterIndex = 1;
        int count = readingList.size();
        for (int j = examCount; j != examCount + count; j++) {
            Question question = readingList.get(j - examCount);
            String chapterId = collectRepository.getChapterId(question.questionId);
            if (!lastChapterId.equals(chapterId)) {
                lastChapterId = chapterId;
                inChapterIndex = 1;
                chapterIndex++;
            } else {
                lastChapterId = chapterId;
                inChapterIndex++;
            }
            question.sortIndex = (j + 1) * 1000 + chapterIndex + inChapterIndex * 0.01d;
        }
        // Reading questions are appended in their given order, after all main questions, and are
        // not sorted again.
        examList.addAll(readingList);
        return examList;
    }

    /**
     * Pages through the records twenty at a time, passing offset and end as 0 and 19, then 20 and
     * 39, and so on. It stops at the first empty or null page.
     */
    private List<Question> loadExamQuestions(int step) {
        List<Question> resultList = new ArrayList();
        List<Question> exams = new ArrayList();
        int offset = 0;
        int end = 19;
        boolean done = false;
        while (!done) {
            exams = this.examRecordDao.getQuestions(AppSettings.getInstance().getUserId(), offset, end, step, 0);
            if (isEmptyCollection(exams)) {
                done = true;
            } else {
                resultList.addAll(exams);
                offset += 20;
                end += 20;
            }
        }
        return resultList;
    }

    /**
     * Treats null the same as empty, so a missing page also ends the paging loop.
     */
    private boolean isEmptyCollection(Collection<Question> collection) {
        if (collection == null || collection.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a tip was showing. Nulling the view means the next showExamCleanTip
     * inflates a fresh one.
     */
    public boolean dismissExamTip() {
        if (this.examCleanView == null) {
            return false;
        }
        this.rootLayout.removeView(this.examCleanView);
        this.examCleanView = null;
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(this.TAG, "onStop");
    }

    /**
     * Unregisters the download receiver and the JPush observer, then drops every pending handler
     * message and runnable, including the delayed refresh from onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(this.TAG, "onDestroy");
        TipHelper.unregisterReceiver(this.context, this.downloadReceiver);
        if (jpushObserver != null) {
            this.context.getContentResolver().unregisterContentObserver(jpushObserver);
        }
        this.handler.removeCallbacksAndMessages(null);
    }


}
