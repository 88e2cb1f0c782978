/*
 * Fragment hosted in MainActivity that lists the books the current user has bought, read from the
 * local store through ShelfBookChecker and keyed by PageExtra's user ID. When its activity is
 * created, it sets up the store, the views and the back-button listener, then loads the list
 * behind a progress dialog. downloadBook and removeBook change a book's stored state and reload
 * the list so the adapter shows the change, then start a download or delete the book. The Volley
 * listener fields and the Handler are created with the fragment, and the handler's queued messages
 * are cleared in onDestroy.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.adapter.BoughtBookAdapter;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCallback;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadTaskManager;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.frame.log.Logger;
import com.obdera.lib.widget.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户已购图书列表界面
 */
@SuppressLint("ValidFragment")
public class AlreadyBuyBooksActivity extends Fragment {
	private ListView bookListView;
	private Button headLeftButton;
	private TextView headTitleView;
	private ShelfBookChecker bookShelfDao;
	private List<ShelfBook> bookList;
	private BoughtBookAdapter bookAdapter;
	private ProgressDialog progressDialog;
	View rootView;
	Context context;
	MainActivity mainActivity;

	public AlreadyBuyBooksActivity() {
		super();
	}

	/**
	 * Casts the context to MainActivity, so passing any other Context throws ClassCastException
	 * here.
	 */
	public AlreadyBuyBooksActivity(Context context) {
		mainActivity = ((MainActivity) context);
		this.context = context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Logger.log(TAG, "onActivityCreated");
		// When the no-argument constructor was used, as on re-creation by the system, context
		// falls back to the application and mainActivity to the hosting activity, which must be a
		// MainActivity.
		if (context == null)
			context = ModelApplication.getInstance();
		if (mainActivity == null)
			mainActivity = ((MainActivity) getActivity());

		// Order matters: the store must exist before loading, and the views must be found before
		// listeners bind and before loadData touches the list.
		initData();
		initViews();
		bindListeners();
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		rootView = inflater.inflate(R.layout.activity_already_buy_books,
				container, false);
		return rootView;
	}

	protected void initData() {
		bookShelfDao = new ShelfBookChecker(context);
		bookList = new ArrayList<ShelfBook>();
	}

	protected void initViews() {
		headLeftButton = (Button) rootView.findViewById(R.id.head_left);
		headTitleView = (TextView) rootView.findViewById(R.id.head_title);
		headTitleView.setText("已购图书");
		bookListView = (ListView) rootView
				.findViewById(R.id.lv_already_buy_books);
	}

	private void showLoadingAndFetch() {
		showProgress("获取信息中，请稍候...");
		fetchBooks();
	}

	/** 加载图书 */
	final void fetchBooks() {
		// getBoughtBooks returns its list directly, so the progress dialog shown just before is
		// dismissed in the same pass.
		bookList = bookShelfDao.getBoughtBooks(PageExtra.getUserId());
		updateAdapter();
	}

	/** 更新图书列表 适配器 */
	private void updateAdapter() {
		dismissProgress();
		// The first non-empty result creates the adapter. A null or empty first result only shows
		// a tip and leaves no adapter, so the next fetch tries again. Once an adapter exists,
		// every later result, even an empty one, goes to updateBooks.
		bookAdapter = (BoughtBookAdapter) bookListView.getAdapter();
		if (bookAdapter == null) // 还没有适配器，NEW 一个。
			if (bookList == null || bookList.isEmpty())
				TipHelper.showTip(context, R.drawable.tips_error,
						R.string.user_nobuy_book);
			else {
				bookAdapter = new BoughtBookAdapter(context, PageExtra.getUserId(),
						bookList, this);
				bookListView.setAdapter(bookAdapter);
			}
		else
			bookAdapter.updateBooks(bookList);
	}

	public void loadData() {
		showLoadingAndFetch();
	}

	protected void bindListeners() {
		headLeftButton.setOnClickListener(new BoughtBooksBackClickListener(this));
	}

	/**
	 * 下载图书
	 * 
	 * @param bookId
	 *            图书的ID
	 */
	public void downloadBook(String bookId) {
		// The state is written before the list reloads so the row reflects it; only then is the
		// download handed to DownloadTaskManager.
		bookShelfDao.updateBookState(PageExtra.getUserId(), bookId, 0);
		fetchBooks();
		DownloadTaskManager.getInstance(context, new DownloadCallback(context))
				.download(bookId);
	}

	/**
	 * 删除图书
	 * 
	 * @param bookId
	 *            图书的ID
	 */
	public void removeBook(String bookId) {
		// The state change and reload come first; deleteBook then runs through a fresh
		// ShelfBookChecker on the same context.
		bookShelfDao
				.updateBookState(PageExtra.getUserId(), bookId, 1);
		fetchBooks();
		new ShelfBookChecker(context).deleteBook(bookId);
	}

	private void showProgress(String text) {
		// A progress dialog needs an activity window. If context fell back to the application, it
		// is switched to the host activity here and stays switched for later calls.
		if ((context instanceof ModelApplication))
			context = mainActivity;
		progressDialog = DialogUtils.createProgressDialog(context, text);
		progressDialog.show();
	}

	private void dismissProgress() {
		// Does nothing when no dialog has been shown yet.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	};

	String TAG = "AlreadyBuyBooksActivity";
	Handler handler = new Handler();
	com.android.volley.Response.Listener<List<ShelfBook>> bookListCallback = new BoughtBooksResponseListener(
			this);
	com.android.volley.Response.ErrorListener errorCallback = new BoughtBooksErrorListener(
			this);

	@Override
	public void onStart() {
		super.onStart();
		Logger.log(TAG, "onStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.log(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
		// Drops any queued callbacks so none run after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
}
