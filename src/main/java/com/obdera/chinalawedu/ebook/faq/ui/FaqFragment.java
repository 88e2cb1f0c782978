/*
 * Home-page list of the user's questions, for all books or for one book. Each request asks
 * getQueListByUid for a window of 10 items, FaqDataManager merges the reply into the local table,
 * and show() then renders the first shown rows from that table. Rows therefore always come from
 * the database, never directly from the reply. Without network the server is skipped and only the
 * local list is widened or redrawn. shown and requestFrom together set how many rows stay visible
 * after each reply.
 */
package com.obdera.chinalawedu.ebook.faq.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.faq.adapter.FaqListAdapter;
import com.obdera.chinalawedu.ebook.faq.data.FaqDataManager;
import com.obdera.chinalawedu.ebook.faq.entity.Faq;
import com.obdera.chinalawedu.ebook.faq.request.FaqListRequest;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.view.xlist.XListView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 首页的答疑页：我的答疑列表，全部书或一本书（setBookId）
 */
@SuppressLint("ValidFragment")
public class FaqFragment extends Fragment implements XListView.XListViewListener, AdapterView.OnItemClickListener,
		Response.Listener<List<Faq>>, Response.ErrorListener {
	/**
	 * Set by the one-argument constructor, or taken from getActivity() in onCreateView when null.
	 */
	private Context context;
	/** null：全部书 */
	private String bookId;
	private XListView listView;
	private View noDataLayout;
	private View progressLayout;
	private FaqListAdapter adapter;
	/** 显示的条数 */
	private int shown = 10;
	/** 当前请求的首条（从1起） */
	private int requestFrom = 1;

	/**
	 * The system re-creates fragments through this constructor, so context is then filled in
	 * onCreateView.
	 */
	public FaqFragment() {
	}

	public FaqFragment(Context context) {
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		View view = inflater.inflate(R.layout.activity_faq_list, container, false);
		// The left title controls are hidden on this page.
		view.findViewById(R.id.iv_title_left).setVisibility(View.GONE);
		view.findViewById(R.id.iv_title_left_word).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.tv_title_middle)).setText(R.string.my_faq);
		noDataLayout = view.findViewById(R.id.no_data_lay);
		progressLayout = view.findViewById(R.id.ll_progress_all);
		listView = (XListView) view.findViewById(R.id.faq_list);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		// reload() uses progressLayout and listView, so it runs only after both are found.
		reload();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// listView is nulled so that loaded() and setBookId() skip UI work when a reply arrives
		// after the view is gone.
		listView.release();
		listView = null;
	}

	/** 换书（null：全部书）；页面已显示时重新加载 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
		// Before onCreateView runs, the id is only stored, and the first reload picks it up.
		if (listView != null) {
			reload();
		}
	}

	private void reload() {
		// Dropping the adapter makes show() build a new one with the all-books or single-book
		// flag.
		adapter = null;
		shown = 10;
		progressLayout.setVisibility(View.VISIBLE);
		// Shows stored rows at once; passing false keeps the no-data view hidden while the request
		// is pending.
		show(false);
		request(1);
	}

	@Override
	public void onRefresh() {
		request(1);
	}

	@Override
	public void onLoadMore() {
		// Example: with 10 rows shown, the next request asks for items 11 to 20.
		request(shown + 1);
	}

	/** 向服务器取第from起的10条；无网时显示本地的（加载更多时多10条） */
	private void request(int from) {
		// Saved so that onResponse knows where this page started.
		requestFrom = from;
		if (!NetworkUtils.isNetworkAvailable(context) || DeviceStateChecker.isNetworkRestricted(context)) {
			// Offline load-more simply shows 10 more local rows; an offline refresh shows the
			// warning and then redraws.
			if (from > 1) {
				shown += 10;
			} else {
				TipHelper.showTip(context, R.drawable.tips_warning, R.string.please_online_fault);
			}
			loaded();
			return;
		}
		String time = DateUtils.formatDate(new Date());
		FaqListRequest request = new FaqListRequest(AppConfig.getApiUrl()
				+ "/newApi/bookshop/faq/getQueListByUid.shtm", this, this);
		try {
			Map<String, String> params = request.getParams();
			// pkey signs user id + time + personal key, and the same time value is sent alongside
			// it.
			params.put("pkey", SignUtils.sign(PageExtra.getUserId() + time + AppConfig.getPersonalKey()));
			params.put("time", time);
			params.put("uid", PageExtra.getUserId());
			// productID is sent only in single-book mode.
			if (!HttpUtils.isEmpty(bookId)) {
				params.put("productID", bookId);
			}
			params.put("startIndex", String.valueOf(from));
			// Inclusive window of 10: from 11 gives startIndex 11 and endIndex 20.
			params.put("endIndex", String.valueOf(from + 9));
		} catch (AuthFailureError e) {
			// 参数表不会抛出
		}
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	public void onResponse(List<Faq> list) {
		FaqDataManager.saveServerList(context, list);
		// Example: a request from 11 that returns 10 items sets shown to 20; a refresh that
		// returns 3 keeps 10, so the display never drops below one page.
		shown = Math.max(10, requestFrom - 1 + list.size());
		loaded();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Local rows are still redrawn after the tip.
		TipHelper.showTip(context, R.drawable.tips_warning, R.string.please_online_fault);
		loaded();
	}

	private void loaded() {
		if (listView != null) {
			progressLayout.setVisibility(View.GONE);
			listView.stopRefresh();
			listView.stopLoadMore();
			show(true);
		}
	}

	/** 显示本地库的前shown条；answered：服务器已回复（或无网），这时没有数据就显示无数据页面 */
	private void show(boolean answered) {
		FaqController dao = new FaqController(context);
		// Both lookups return null when there are no rows, so the adapter and the checks below
		// receive null instead of an empty list.
		List<Faq> list = HttpUtils.isEmpty(bookId) ? dao.getAllFaqList(String.valueOf(shown))
				: dao.getFaqListByBookId(bookId, String.valueOf(shown));
		if (adapter == null) {
			adapter = new FaqListAdapter(context, list, HttpUtils.isEmpty(bookId) ? "0" : "1");
			listView.setAdapter(adapter);
		} else {
			adapter.setList(list);
		}
		// Load more stays enabled only when the local list filled the whole window, for example 20
		// rows when shown is 20.
		listView.setPullLoadEnable(list != null && list.size() >= shown);
		// The no-data view appears only after a reply or an offline check, and only when there are
		// no rows at all.
		noDataLayout.setVisibility(answered && list == null ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shares the opening logic with the activity's click listener, which ignores null items.
		FaqItemClickListener.open(context, (Faq) parent.getItemAtPosition(position));
	}
}
