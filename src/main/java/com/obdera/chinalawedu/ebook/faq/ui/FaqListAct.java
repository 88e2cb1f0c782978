/*
 * Shows a paged list of the user's FAQ entries, either all of them or only those for the book
 * named by the "bookid" intent extra. Rows are first read from the local database through
 * FaqController, limited by pageSize, and then a numbered range is requested from the server
 * through the shared Volley queue, signed with the user id, the current time and a personal key.
 * Pull-to-refresh asks for rows 1 to 10 and load-more asks for the ten rows from startIndex;
 * loadMode records which of these is running so the offline branch can react. FAQ ids whose read
 * state changed are posted to the server, and on a success code they are marked in the database.
 * Sync threads are started when data is initialised and again when the activity is destroyed.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.obdera.chinalawedu.ebook.faq.request.ReadStatusRequest;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.faq.adapter.FaqListAdapter;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.entity.FaqItem;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.faq.request.FaqCountRequest;
import com.obdera.chinalawedu.ebook.faq.request.FaqListRequest;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问答列表类
 */
public class FaqListAct extends AppBaseActivity implements
		XListView.XListViewListener {

	// 列表
	XListView listView;
	// 适配器
	FaqListAdapter adapter;
	// FAQ的列表
	List<Faq> faqList;
	/**
	 * Empty-state layout; it is kept invisible whenever loadLocalData finds rows in the database.
	 */
	LinearLayout noDataLayout;
	// 开始的条数
	int startIndex = 1;
	// 初始一次取10条
	int pageSize = 10;
	// 刷新时状态
	private final int MODE_REFRESH = 0;
	// 加载时的状态
	final int MODE_LOAD_MORE = 1;
	// 加载结束时的状态
	final int MODE_NONE = 2;
	// 当前加载状态 设置初始为无状态，这样有网才加载数据
	int loadMode = MODE_NONE;
	// 当前FAQ
	private String faqType;

	// 数据库 辅助类
	private FaqController dbHelper;

	/**
	 * Empty means all FAQs. This value chooses the database query, the adapter's faqType and
	 * whether the productID parameter is sent.
	 */
	private String bookId;

	private ModelApplication modelApp;

	/**
	 * Made visible with a spinning image by showLoading and hidden by hideLoading.
	 */
	private LinearLayout progressLayout;

	private TextView loadingText;

	private ImageView loadingImage;
	/**
	 * dismissProgress cancels this dialog only when it is non-null.
	 */
	private ProgressDialog progressDialog;

	private RelativeLayout titleLayout;

	private ImageView titleLeftImage;

	private TextView titleMiddleText;

	/**
	 * 在Activity创建时回调
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.info("life", "onCreate");
	}

	/**
	 * 当Activity 可见时回调
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Logger.info("life", "onStart");
	}

	/**
	 * activity初始化布局
	 * 
	 *      设定布局文件
	 */
	@Override
	protected void initLayout() {
		super.initLayout();
		// The views looked up in initViews all come from this layout.
		setContentView(R.layout.activity_faq_list);
	}

	/**
	 * 当Activity 不可见时回调
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Logger.info("life", "onPause");
	}

	/**
	 * Activity 不可见 回调
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.info("life", "onStop");
	}

	/**
	 * activity初始化数据
	 * 
	 *      初始化 数据辅助类
	 */
	@Override
	protected void initData() {
		super.initData();
		// 初始化 数据辅助类
		dbHelper = new FaqController(this);
		// dbHelper has to exist before loadLocalData runs, because it queries the database through
		// it.
		startSyncThread();
	}

	/**
	 * 作用：activity初始化控件 1.初始化列表控件 2.将列表控件设置可刷新 3.从本地数据库获取数据 4.从网络加载数据
	 */
	@Override
	protected void initViews() {
		super.initViews();
		// 本地数据和网络数据都更新到页面
		titleLayout = (RelativeLayout) findViewById(R.id.faq_list_title);
		titleLeftImage = (ImageView) titleLayout
				.findViewById(R.id.iv_title_left);
		// Clicks on this image reach this activity's onClick, which finishes the activity for
		// iv_title_left.
		titleLeftImage.setOnClickListener(this);
		titleLeftImage.setVisibility(View.VISIBLE);

		titleMiddleText = (TextView) titleLayout
				.findViewById(R.id.tv_title_middle);
		titleMiddleText.setText(R.string.my_faq);
		// 初始化列表控件
		listView = (XListView) findViewById(R.id.faq_list);

		noDataLayout = (LinearLayout) findViewById(R.id.no_data_lay);
		// 先隐藏无数据信息提示页面
		noDataLayout.setVisibility(View.INVISIBLE);
		listView.setXListViewListener(this);
		// 设置列表控件可刷新
		listView.setPullRefreshEnable(true);
		// Load-more stays off until loadLocalData finds at least 10 local rows.
		listView.setPullLoadEnable(false);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress_all);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		// A missing extra gives null, which is treated like an empty id and means all FAQs.
		bookId = getIntent().getStringExtra("bookid");
		modelApp = (ModelApplication) getApplication();
		// The loading view is shown before any data arrives. When offline at startup, the else branch
		// below hides it.
		showLoading();
		loadLocalData();
		// The same network check runs again inside loadListFromNet; this outer check only decides
		// whether the spinner is hidden here.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())
				&& !DeviceStateChecker.isNetworkRestricted(getApplicationContext())) {
			loadMode = MODE_LOAD_MORE;
			// With startIndex at 1 this asks for rows 1 to 10. MODE_LOAD_MORE means that, if the
			// network drops by the time of the inner check, the list grows from the database
			// instead of showing a tip.
			loadListFromNet(startIndex, startIndex + 10 - 1);
		} else {
			hideLoading();
		}
	}

	/**
	 * 回调方法：当Activity获取焦点时回调该方法。
	 */
	@Override
	protected void onResume() {
		Logger.info("life", "onResume");
		super.onResume();
	}

	/**
	 * 回调方法：当Activity不可见时到可见时回调该方法
	 */
	@Override
	protected void onRestart() {
		Logger.info("life", "onRestart");
		super.onRestart();
		// 显示本地 数据
		loadLocalData();
		// 去服务器取数据
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())
				&& !DeviceStateChecker.isNetworkRestricted(getApplicationContext())) {
			// 开始下标等于结束下标减10再加1
			startIndex = pageSize - 9;
			// This reloads every row already shown. For example, pageSize 30 gives startIndex 21
			// and asks for rows 1 to 30. loadMode is left unchanged here.
			loadListFromNet(1, pageSize);
		}
	}

	/**
	 * 初始化监听 1.列表监听
	 * 
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		// The listener gets this activity so that a tapped row can be handled with its state.
		listView.setOnItemClickListener(new FaqItemClickListener(this));
	}

	@Override
	protected void afterInit() {
		super.afterInit();
	}

	@Override
	protected void onReady() {
		super.onReady();
	}

	// ----------------------------点击事件监听--------------------------------
	/**
	 * 设置监听 1.点击左上角回退
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_title_left:
			// finish() is called first and the exit animation is set right after it, so the
			// animation applies to this close.
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		}
	}

	// ---------------------刷新FAQ列表事件监听-------------------------------
	/**
	 * 刷新FAQ列表事件监听 1.设置刷新状态 2.刷新最新数据
	 */
	@Override
	public void onRefresh() {
		// Always asks for rows 1 to 10, whatever pageSize is. MODE_REFRESH makes the offline
		// branch show a warning tip instead of rereading the database.
		listView.startRefresh();
		// 设置刷新状态
		loadMode = MODE_REFRESH;
		// 刷新最新数据
		loadListFromNet(1, 10);
	}

	// ------------------------加载更多FAQ事件监听--------------------------------
	/**
	 * 加载更多FAQ事件监听 1.设置加载状态 2.加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// 设置加载状态
		loadMode = MODE_LOAD_MORE;
		// 加载更多数据
		loadListFromNet(startIndex, startIndex + 10 - 1);
	}

	/**
	 * 1.判断当前FAQ的类型 2.设置适配器
	 */
	private void updateAdapter() {
		// 1.判断当前FAQ的类型
		if (adapter == null) {
			// 没有书籍ID时为全部faq
			if (HttpUtils.isEmpty(bookId)) {
				// faqType is set only when the adapter is first built, so a later bookId from
				// onNewIntent does not change it.
				faqType = "0";
			} else {
				faqType = "1";
			}

			// The adapter is built once; every later call only hands it the new list through
			// setList.
			adapter = new FaqListAdapter(this, faqList, faqType);
			// 设置列表数据适配器
			listView.setAdapter(adapter);
		} else {
			// 2.更新适配器数据
			adapter.setList(faqList);
		}
		// The footer hint is hidden after each list update.
		listView.setFootHintViewVisi(View.GONE);
	}

	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	/**
	 * 加载本地数据
	 * 
	 */
	final void loadLocalData() {
		// 没有书籍ID时取全部faq
		if (HttpUtils.isEmpty(bookId)) {
			Logger.info(TAG, "method...getLocalDbData all");
			// pageSize, sent as a string, limits how many rows the query returns.
			faqList = dbHelper.getAllFaqList(String.valueOf(pageSize));
		} else {
			Logger.info(TAG, "method...getLocalDbData bookId = " + bookId);
			faqList = dbHelper.getFaqListByBookId(bookId, String.valueOf(pageSize));
		}
		// 数据库有数据
		if (faqList != null) {
			Logger.info(TAG, "getLocalDbData list.size = " + faqList.size());
			// This shrinks pageSize when the database holds fewer rows than the previous page
			// step. For example, pageSize 30 with 15 rows gives 15 ≤ 20, so pageSize drops to 20.
			if (faqList.size() <= pageSize - 10) {
				pageSize -= 10;
			}
			// 本地数据不少于10条可以加载更多
			if (faqList.size() >= 10) {
				// A full first page (10 or more rows) suggests more may exist, so load-more is
				// enabled.
				listView.setPullLoadEnable(true);
			} else {
				// faq数据少于10时不允许加载更多数据
				listView.setPullLoadEnable(false);
			}
			updateAdapter();
			noDataLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		} else {
			// A null list posts NoDataCheckTask to run after 2000 ms; onDestroy removes it if it
			// is still pending.
			listView.setPullLoadEnable(false);
			// 延迟检查是否有数据
			handler.postDelayed(new NoDataCheckTask(this), 2000);
			// 设置列表不可见
			listView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 从网络加载数据
	 * 
	 * @param startIndex
	 * @param endIndex
	 */
	private void loadListFromNet(int startIndex, int endIndex) {
		Logger.info(TAG, "method...getListDataFromNet startIndex = " + startIndex
				+ " endIndex = " + endIndex);
		// 有网
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())
				&& !DeviceStateChecker.isNetworkRestricted(getApplicationContext())) {

			// 当前时间
			String currentTime = DateUtils.formatDate(new Date());
			// 签名
			String pkey = SignUtils.sign(PageExtra.getUserId() + currentTime
					+ AppConfig.getPersonalKey());
			String url = AppConfig.getApiUrl()
					+ "/newApi/bookshop/faq/getQueListByUid.shtm";
			// Every list request shares the same two listener fields, which are created when the
			// activity object is constructed.
			FaqListRequest faqListRequest = new FaqListRequest(url,faqListResponseListener,faqListErrorListener);
			try {
				// If getParams() throws, the parameters are not set, but the request is still added to the
				// queue below.
				Map<String,String> paramMap =  faqListRequest.getParams();
				// The signature covers only the user id, the time and the personal key, so it
				// cannot be reused with another time value.
				paramMap.put("pkey", pkey);
				paramMap.put("time", currentTime);
				paramMap.put("uid", PageExtra.getUserId());
				// productID is sent only for the per-book list; without it the server is asked for
				// all of the user's FAQs.
				if (!HttpUtils.isEmpty(bookId)) {
					paramMap.put("productID", bookId);
				}
				// For a load-more with startIndex 11, this sends startIndex 11 and endIndex 20.
				paramMap.put("startIndex", String.valueOf(startIndex));
				paramMap.put("endIndex", String.valueOf(endIndex));
				Logger.info(TAG, "FaqGetAllListRequest url = " + HttpUtils.buildUrl(url,paramMap) );
			} catch (AuthFailureError e) {
				e.printStackTrace();
			}
			// 异步从网络获取数据
			BaseApplication.getInstance().getRequestQueue().add(faqListRequest);
		} else {
			// 没网
			// 隐藏加载提示
			hideLoading();
			// 停止刷新(没网刷新时隐藏加载)
			listView.stopRefresh();
			// 隐藏加载更多(没网加载更多时隐藏加载)
			listView.stopLoadMore();
			// Every loading indicator is stopped first, because no response will arrive to stop
			// them.
			dismissProgress();
			if (loadMode == MODE_LOAD_MORE) {
				// Offline load-more pages through local data instead: pageSize goes from 10 to 20
				// and the database is read again with limit 20.
				pageSize += 10;
				loadLocalData();
			} else if (loadMode == MODE_REFRESH) {
				TipHelper.showTip(getApplicationContext(),
						R.drawable.tips_warning, R.string.please_online_fault);
			}
			// The mode is reset so that later offline calls, such as from onRestart, neither grow
			// pageSize nor show the tip.
			loadMode = MODE_NONE;
		}
	}

	/**
	 * 书籍变化时重置条数和书籍ID
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.info(TAG, "onNewIntent");
		String newBookId = intent.getStringExtra("bookid");
		// Only a non-empty id that differs from the current one resets pageSize; this method does
		// not reload the list.
		if (!HttpUtils.isEmpty(newBookId)) {
			if (!newBookId.equals(bookId)) {
				pageSize = 10;
				bookId = newBookId;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The extra exit animation runs only for the all-FAQ view.
		if (HttpUtils.isEmpty(bookId)) {
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info("life", "onDestroy");
		// The list view is released after super.onDestroy; then the exit sync thread starts.
		listView.release();
		new ExitSyncThread(this).start();
		// A null token removes every pending callback and message, including a delayed
		// NoDataCheckTask.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * 阅读状态提交给服务器
	 */
	final void uploadReadStatus() {
		// 上传阅读状态
		if (PageExtra.isAutoLogin()) {
			// 从数据库获取需要更新阅读状态的FAQ
			List<Faq> list;
			// Any database error ends the upload silently, with nothing sent.
			try {
				// 获取阅读状态改变的Faq list
				list = dbHelper.getReadChangedFaqList();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A null list and an empty list (size 0 below) both send nothing.
			if (list == null) {
				return;
			}
			StringBuilder sb = new StringBuilder();
			int size = list.size();
			if (size != 0) {
				// The ids are joined with commas and no trailing comma; for example, ids 5, 8 and
				// 13 become "5,8,13".
				for (int i = 0; i < size; i++) {
					sb.append(list.get(i).getFaqId());
					if (i != size - 1) {
						sb.append(",");
					}
				}
				// 有网
				if (NetworkUtils.isNetworkAvailable(activity.getApplicationContext())
						&& !DeviceStateChecker.isNetworkRestricted(activity.getApplicationContext())) {
					// 当前时间
					String currentTime = DateUtils.formatDate(new Date());

					// 签名
					String pkey = SignUtils.sign(sb.toString() + currentTime
							+ AppConfig.getPersonalKey());
					String url = AppConfig.getApiUrl()
							+  "/newApi/bookshop/faq/updateReadStaus.shtm";
					// 采用POST方式提交 faq id
					ReadStatusRequest request = new ReadStatusRequest(
							Request.Method.POST, url,
							new ReadStatusResponseListener(this,list),
							new ReadStatusErrorListener(this));

					// If getParams throws, the request is still queued, but without these values.
					try {
						Map<String, String> map = request.getParams();
						map.put("pkey", pkey);
						map.put("time", currentTime);
						map.put("faqIDs", sb.toString());
					} catch (AuthFailureError e) {
						e.printStackTrace();
					}


					// 添加到请求队列
					BaseApplication.getInstance().getRequestQueue().add(request);
				}
			}
		}
	}

	/**
	 * 解析 阅读状态更新后的结果
	 * 
	 * @param list
	 * @param result
	 */
	void parseReadStatusResult(List<Faq> list, String result) {
		try {
			// optString returns an empty string for a missing key, so a reply without "code" takes
			// the failure branch.
			JSONObject object = new JSONObject(result);
			String msg = object.optString("msg");
			String code = object.optString("code");
			if ("1".equals(code)) {
				// Only code "1" marks every FAQ in the list as read in the database; any other
				// code leaves the database unchanged and is retried on the next upload.
				for (Faq faq : list) {
					// 修改阅读状态
					dbHelper.updateReadStatus(faq.getFaqId());
				}
			} else {
				// 状态更新不成功 不改变状态
				Logger.info(TAG, msg);
			}
		} catch (JSONException e) {
			// Malformed JSON leaves the database unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * 向服务器请求FAQ 总数
	 */
	final void requestFaqCount() {
		// 有网
		if (NetworkUtils.isNetworkAvailable(activity)
				&& !DeviceStateChecker.isNetworkRestricted(activity)) {
			// 已经登录
			if (PageExtra.isAutoLogin()) {
				Logger.debug("main", "TimeTask");
				// 当前时间
				String currentTime = DateUtils.formatDate(new Date());

				// 签名
				String pkey = SignUtils.sign(PageExtra.getUserId() + currentTime
						+ AppConfig.getPersonalKey());
				// These values go into the URL by buildUrl below, not into the request body.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uid", PageExtra.getUserId());
				map.put("pkey", pkey);
				map.put("time", currentTime);
				String url = AppConfig.getApiUrl()
						+ "/newApi/bookshop/faq/getFaqCnt.shtm";
				// The count request carries its parameters in the query string, unlike the list
				// request, which fills getParams().
				url = HttpUtils.buildUrl(url, map);
				// The shared response listener field is used, but each call creates a new error
				// listener.
				FaqCountRequest request = new FaqCountRequest(url, faqCountResponseListener,new FaqCountErrorListener(this));

				// 异步从网络获取数据
				BaseApplication.getInstance().getRequestQueue().add(request);
			}
		}
	}
	/**
	 * These listeners and the handler each hold this activity and are created before onCreate
	 * runs.
	 */
	Response.Listener<List<Faq>> faqListResponseListener = new FaqListResponseListener(this);

	Response.ErrorListener faqListErrorListener = new FaqListErrorListener(
			this);
	Handler handler = new FaqHandler(this);
	Response.Listener<List<FaqItem>> faqCountResponseListener = new FaqCountResponseListener(
			this);

	/**
	 * 启动同步线程
	 */
	private void startSyncThread() {
		// The thread gets this activity; it is started from initData after dbHelper is assigned.
		new SyncStatusThread(this).start();
	}

	/**
	 * 显示加载提示
	 * 
	 */
	private void showLoading() {
		progressLayout.setVisibility(View.VISIBLE);
		loadingText.setText("正在加载中...");
		// The pivot is the image's own centre, so it spins in place.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		// One turn takes 1000 ms at constant speed and repeats Integer.MAX_VALUE times, so it
		// keeps spinning until hideLoading clears it.
		anim.setRepeatCount(Integer.MAX_VALUE);
		loadingImage.startAnimation(anim);
	}

	/**
	 * 隐藏加载提示
	 * 
	 */
	final void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		// Clearing the animation stops the spin, so the hidden image does not keep running it.
		loadingImage.clearAnimation();
	}
}
