/*
 * Shows the shopping cart, reloading it on each resume. The book ids are read from OrderManager, a
 * spinning loading view is shown, and a signed merged-order request for those ids is queued on
 * Volley; an empty cart shows a tip and finishes the screen. Each request gets new success and
 * error listeners built with this activity. updateList and updateTotal redraw the list and totals
 * from selectedBooks, and hideLoading restores the views that showLoading hid; these
 * package-private methods are there for the helper classes to call.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shopping.adapter.SelectedBookAdapter;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.request.MergeOrderRequest;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaBaseAdapter;
import com.obdera.chinalawedu.ebook.view.animalistview.AnimaItemAdapter;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HasSelectedActivity extends AppBaseActivity {

	private ListView selectList;
	private TextView totalPriceText;
	private List<String> idList;
	private TextView totalCountText;
	private  Button payButton;
	private TextView titleText;
	private Button backButton;
	private LinearLayout progressLayout;
	private ImageView loadingImage;
	private TextView loadingText;
	Handler handler;
	TextView rightText;
	HasSelectedActivity context;

	/**
	 * selectedBooks is the list that updateList and updateTotal read, and the adapter is given
	 * this same list when it is created.
	 */
	List<EbookInfo> pendingBooks;
	List<EbookInfo> selectedBooks;
	SelectedBookAdapter adapter;
	OrderManager cartManager;
	/**
	 * Holds the ids read on the last load; requestMergedOrder uses it both in the signed string
	 * and as the bookIDs parameter.
	 */
	private String bookIds = null;

	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_shop_hasselect);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume on every resume, so the cart is read again each time the
		// screen returns, not only when it is first shown.
		loadSelectedBooks();
		super.onResume();
	}

	private void loadSelectedBooks() {

		// The loading view goes up before the id check, so the empty-cart branch must hide it
		// again before it shows the tip and finishes.
		showLoading();

		bookIds = cartManager.getBookIds();
		if (StringUtil.isNotEmpty(bookIds)) {
			requestMergedOrder();
		} else {
			hideLoading();
			TipHelper.showTip(context,
					R.drawable.tips_warning, R.string.hasselect_no_order);
			finish();
		}
	}

	final void updateList() {
		// The first call builds the adapter, wraps it in an AnimaItemAdapter bound to the list,
		// and sets the wrapper on the list. Later calls only hand the existing adapter the current
		// selectedBooks, so the wrapper is created once.
		if (selectList.getAdapter() == null) {
			adapter = new SelectedBookAdapter(
					selectedBooks, context);

			AnimaBaseAdapter animAdapter = new AnimaItemAdapter(adapter);
			animAdapter.setListView(selectList);
			adapter.setItemListener(new SelectedBookItemListener(this));
			selectList.setAdapter(animAdapter);
		} else {
			adapter.setBooks(selectedBooks);
		}
	}


	private void requestMergedOrder() {

		// No request is sent without a network or when DeviceStateChecker restricts it. Instead the
		// loading view is hidden and a warning shown.
		if (NetworkUtils.isNetworkAvailable(context) && !DeviceStateChecker.isRestricted(context)) {
			HashMap<String, String> map = new HashMap<String, String>();

			String time = DateUtils.formatDate(new Date());
			// The signed string joins the id list, time and personal key without the uid, although
			// uid is sent as a parameter. time is computed once, so the signed value and the time
			// parameter match.
			String md5Str = bookIds + time + AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(md5Str);
			map.put("pkey", pkey);
			map.put("time", time);
			map.put("uid", PageExtra.getUserId());
			map.put("bookIDs", bookIds);
			String signBookUrl = AppConfig.getApiUrl()
					+ "/newApi/bookshop/mergerOrderBookNew.shtm";
			String mergeOrderUrl = StringUtil.buildUrl(signBookUrl, map);
			// New listener objects are made for each request, and each one holds this activity.
			MergeOrderRequest request = new MergeOrderRequest(
					mergeOrderUrl, new MergeOrderSuccessListener(this), new MergeOrderErrorListener(this));
			BaseApplication.getInstance().getRequestQueue().add(request);
		} else {
			hideLoading();
			TipHelper.showTip(context,
					R.drawable.tips_warning, R.string.please_online_fault);
		}

	}


	@Override
	protected void initData() {
		context = this;
		cartManager = new OrderManager(context);
		idList = new ArrayList<String>();
		pendingBooks = new ArrayList<EbookInfo>();
		selectedBooks = new ArrayList<EbookInfo>();

	}

	@Override
	protected void initViews() {

		selectList = (ListView) findViewById(R.id.selectlist);
		titleText = (TextView) findViewById(R.id.head_title);
		backButton = (Button) findViewById(R.id.head_left);
		rightText = (TextView) findViewById(R.id.head_right);
		titleText.setText("购物车");
		titleText.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		payButton = (Button) findViewById(R.id.topay);
		totalPriceText = (TextView) findViewById(R.id.booktotal);
		totalCountText = (TextView) findViewById(R.id.hasNum);

	}

	@Override
	protected void initListeners() {

		rightText.setOnClickListener(new HeadRightClickListener(this));
		backButton.setOnClickListener(new HasSelectedBackListener(this));

		payButton.setOnClickListener(new PayClickListener(this));
	}

	@Override
	protected void initHandler() {
		handler = new HasSelectedHandler(this);
	}

	/**
	 * Prices are strings parsed as doubles, so a price that is not a number makes parseDouble
	 * throw NumberFormatException. The pattern has no fraction digits, and DecimalFormat rounds
	 * half-even: 12.5 plus 30 gives 42.5, shown as 42, while a total of 43.5 shows as 44. An empty
	 * list shows a total of 0 and a count of 0.
	 */
	final void updateTotal() {
		double total = 0.0;
		for (EbookInfo info : selectedBooks) {
			total += Double.parseDouble(info.getPrice());
		}
		DecimalFormat df = new DecimalFormat("########0");
		String text = df.format(total);
		totalPriceText.getPaint().setFakeBoldText(true);
		totalPriceText.setText("￥ " + text);
		totalCountText.getPaint().setFakeBoldText(true);
		totalCountText.setText(selectedBooks.size() + "");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back only hides the loading view; super still receives the key, so the normal back
			// action runs.
			hideLoading();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showLoading() {
		// The pay button, total price and list are hidden while loading, and hideLoading makes
		// these same three visible again.
		progressLayout.setVisibility(View.VISIBLE);
		payButton.setVisibility(View.GONE);
		totalPriceText.setVisibility(View.GONE);
		selectList.setVisibility(View.GONE);
		loadingText.setText("正在加载中...");
		// Spins the image around its own center, and the spin continues until hideLoading calls
		// clearAnimation.
		RotateAnimation animation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setInterpolator(new LinearInterpolator());// 不停顿
		animation.setRepeatCount(Integer.MAX_VALUE);// 不断重复
		loadingImage.startAnimation(animation);
	}

	final void hideLoading() {
		progressLayout.setVisibility(View.GONE);
		payButton.setVisibility(View.VISIBLE);
		totalPriceText.setVisibility(View.VISIBLE);
		selectList.setVisibility(View.VISIBLE);
		loadingImage.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback on this handler, so nothing
		// queued runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

}
