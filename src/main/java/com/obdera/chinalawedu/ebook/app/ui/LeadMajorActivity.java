/*
 * Guide screen where the user picks a major. The list of majors is loaded by MajorLoadThread, and
 * a MajorListHandler is held for that work. Choosing a class stores its ID in AppSettings and
 * sends a signed Volley request for the user's ordered books, which is handled by the separate
 * response and error listener classes. One progress dialog field serves both loads, and the back
 * key exits the app instead of returning.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.adapter.MajorAdapter;
import com.obdera.chinalawedu.ebook.app.data.CategoryLoader;
import com.obdera.chinalawedu.ebook.app.entity.ClassGroup;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.AppExitHelper;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.DialogUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 引导界面：选择专业
 */
public class LeadMajorActivity extends AppBaseActivity {
	private ListView majorListView;
	private MajorAdapter majorAdapter;
	List<ClassGroup> majorList;
	CategoryLoader majorPresenter;
	private TextView loginTextView, registerTextView;
	LeadMajorActivity activity;

	private ProgressDialog progressDialog;
	public void loadBooksForClass(String mid) {
		// The stored class IDs are replaced by mid rather than appended to, so the request carries
		// only the latest choice.
		String oldmid = AppSettings.getInstance().getClassIds();
		if (HttpUtils.isNotEmpty(oldmid))
			AppSettings.getInstance().setClassIds("");
		AppSettings.getInstance().setClassIds(mid);

		/** 发送获得书列表的请求 */
		requestBookList();
	}

	/** 发送请求：获取用户已购图书 */
	private void requestBookList() {
		showProgress("正在为您获取图书信息");
		boolean isNetwork = NetworkUtils.isConnected(this.activity);
		// Requests are refused while offline or while the network is restricted, with the same tip
		// for both.
		boolean isRestricted = DeviceStateChecker.isNetworkRestricted(this.activity);
		// The dialog is shown first and dismissed on refusal, so the user briefly sees it before
		// the network tip.
		if (!isNetwork || isRestricted) {
			dismissProgress();
			TipHelper.showTip(this.activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}
		// pkey is the SignUtils signature of the user ID, the formatted time and the personal key
		// joined in that order. The same time string is also sent as the time parameter, so both
		// must come from this one value.
		String time = DateUtils.formatDate(new Date());
		String pkey = SignUtils.sign((PageExtra.getUserId())
				+ time + AppConfig.getPersonalKey());
		Map<String, String> p = new HashMap<String, String>();
		p.put("pkey", pkey);
		p.put("time", time);
		p.put("uid", PageExtra.getUserId());
		// classIDs is read back from AppSettings, so it is the mid just stored by
		// loadBooksForClass.
		p.put("classIDs", AppSettings.getInstance().getClassIds());
		p.put("smallClassIDs", "");
		p.put("phoneType", "1");

		// buildUrl adds the parameter map to the API base URL plus the fixed endpoint path.
		String url = HttpUtils.buildUrl(
				AppConfig.getApiUrl() + "/newApi/bookshop/getUserOrderBook.shtm",
				p);
		OrderBookRequest bookListRequest = new OrderBookRequest(
				url, bookListCallback, errorListener);
		BaseApplication.getInstance().getRequestQueue()
				.add(bookListRequest);
	}

	@Override
	protected void onResume() {
		// With auto-login on, the login link reads as already logged in each time the screen
		// resumes.
		if (PageExtra.isAutoLogin())
			loginTextView.setText("已登录");
		super.onResume();
	}

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_lead_major);
	}

	@Override
	protected void prepareData() {
		this.activity = this;
		majorPresenter = new CategoryLoader(this.activity);
	}

	@Override
	protected void findViews() {
		majorListView = (ListView) findViewById(R.id.lead_major_list);
		// list的头
		View listHead = View.inflate(this.activity,
				R.layout.activity_lead_major_head, null);
		loginTextView = (TextView) findViewById(R.id.login_tv);
		registerTextView = (TextView) findViewById(R.id.register_tv);
		// The header is disabled so it is not a selectable row. It is added before any adapter is
		// set, which ListView requires on older platform versions.
		listHead.setEnabled(false);
		majorListView.addHeaderView(listHead);
	}

	@Override
	protected void bindViewListeners() {
		loginTextView.setOnClickListener(new LoginClickListener(this));

		registerTextView.setOnClickListener(new RegisterClickListener(this));
	}

	@Override
	protected void fillViews() {
		loadMajors();
	}

	/**
	 * 请求 专业列表
	 */
	private void loadMajors() {
		// If majors are already loaded, nothing is reloaded and only a leftover dialog is
		// dismissed.
		if (majorList != null && !majorList.isEmpty()) {
			dismissProgress();
			return;
		}
		showProgress("正在获取数据，请稍候...");
		new MajorLoadThread(this).start();
	}

	Handler handler = new MajorListHandler(this);

	final void refreshMajorList() {
		// The adapter is built only once; later calls do nothing once it exists. A null or empty
		// list shows a tip instead.
		if (majorAdapter == null) {
			if (majorList != null && majorList.size() > 0) {
				majorAdapter = new MajorAdapter(
						majorList, this.activity);
				majorListView.setAdapter(majorAdapter);
			} else
				TipHelper.showTip(this.activity, R.drawable.tips_error,
						R.string.booklead_no_major);
		}
	}

	@Override
	public void onBackPressed() {
		exitApp();
	}

	/**
	 * 退出软件
	 */
	protected void exitApp() {
		AppExitHelper.exit(this.context);
	}

	private void showProgress(String content) {
		progressDialog = DialogUtils.createProgressDialog(this.activity, content);
		progressDialog.show();
	}

	/** 取消进度条 */
	final void dismissProgress() {
		if (progressDialog != null)
			progressDialog.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and its reference dropped so no window outlives the activity.
		// The handler's queued messages are cleared so none reach a destroyed screen.
		if (progressDialog != null) { // 消除可能的 进度条对话框。
			progressDialog.dismiss();
			progressDialog = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	/** 跳转到图书列表界面 */
	final void openMainActivity() {
		startActivity(new Intent(this.activity, MainActivity.class));
		finish();
		// Runs after finish so the slide transition applies to this switch to MainActivity.
		this.activity.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * Both Volley listeners are created along with the activity and keep a reference to it for
	 * handling the book request.
	 */
	com.android.volley.Response.ErrorListener errorListener = new OrderBookErrorListener(this);

	/*** 获取图书组回调 */
	com.android.volley.Response.Listener<List<ShelfBook>> bookListCallback = new OrderBookResponseListener(this);

}
