/*
 * Shows a list of recommended apps. loadData first displays any cached list from RecommendStore,
 * then always sends a signed request for a fresh list through the shared Volley queue. That
 * request's success and error are handled by listener objects built with this activity. showList
 * creates and attaches the adapter only while the ListView has none.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.adapter.RecommendAdapter;
import com.obdera.chinalawedu.ebook.app.data.RecommendStore;
import com.obdera.chinalawedu.ebook.app.request.RecommendRequest;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.RecommendApp;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐
 */
public class SettingMoreAppActivity extends AppBaseActivity {

	private View headLeftView;
	ListView recommendList;
	private RecommendAdapter adapter;
	SettingMoreAppActivity activity;

	RecommendStore recommendStore;
	/**
	 * Starts as an empty list in initData. It is replaced by the cached list when one exists.
	 */
	List<RecommendApp> recommendations;

	Listener<List<RecommendApp>> recommendListener = new RecommendSuccessListener(this);
	ErrorListener recommendErrorListener = new RecommendErrorListener(this);

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_app_recmmend);
	}

	@Override
	protected void initData() {
		activity = this;
		recommendStore = new RecommendStore(activity);
		recommendations  = new ArrayList<RecommendApp>();
	}

	@Override
	protected void initViews() {
		headLeftView = findViewById(R.id.head_left);
		headLeftView.setVisibility(View.VISIBLE);
		TextView titleView  =(TextView) findViewById(R.id.head_title);
		recommendList = (ListView) findViewById(R.id.lv_recommend);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("应用推荐");
	}

	@Override
	protected void bindListeners() {
		headLeftView.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// The cached list is shown at once, and the network request is sent whether or not a cache
		// exists.
		if(recommendStore.hasCache()){
			recommendations = recommendStore.queryList();
			showList();
		}
		requestRecommendList();
	}

	final void showList() {
		// If an adapter is already attached, this method does nothing, so a later call does not
		// rebuild the list from new contents.
		adapter = (RecommendAdapter) recommendList.getAdapter();
		if (adapter == null) {
			if (recommendations != null && !recommendations.isEmpty()) {
				adapter = new RecommendAdapter(activity, recommendations);
				recommendList.setAdapter(adapter);
			} else {
				// Reached with no adapter attached and a null or empty list, for example when
				// there is no cache and nothing has been loaded yet.
				TipHelper.showTip(activity, R.drawable.tips_error,
						R.string.please_date_fault);
			}
		}
	}

	/**
	 * 页面按钮点击事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;

		default:
			break;
		}

	}

	/**
	 * 拉取应用推荐
	 */
	private void requestRecommendList() {
		if (NetworkUtils.isConnected(activity)) {
			// 网络连接异常
			if (DeviceStateChecker.isRestricted(activity)) {
				// Unlike the register screen, this page has no loading overlay to restore, so only
				// the tip is shown.
				TipHelper.showTip(activity, R.drawable.tips_warning,
						R.string.please_online_fault);
				return;
			}
			String appKey = DeviceUtils.getAppKey(activity);
			String timeStr = DateUtils.formatDate(new Date());
			// The order here is time, then app key, then personal key. The time string is also
			// sent as a parameter, so both must come from this single formatDate call.
			String pkey = SignUtils.sign(timeStr + appKey+AppConfig.getPersonalKey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", timeStr);
			params.put("appKey", appKey);
			// preTime is always sent, as an empty string.
			params.put("preTime", "");
			String url =HttpUtils.buildUrl("http://manage.mobile.example/analysisApi/getReccommendList.shtm", params);
			RecommendRequest request = new RecommendRequest(url, recommendListener, recommendErrorListener);
			BaseApplication
			.getInstance()
			.getRequestQueue()
			.add(request);
		} else {
			// 网络连接异常
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
