/*
 * Runs the screen where a card code is entered to recharge, and then fetches download URLs for the
 * user's ebooks. rechargeCard builds a signed URL and queues a RechargeRequest on the app-wide
 * Volley queue, and the result goes to the listener objects held in fields. downloadEbooks reads
 * the user's ebook ids from ShelfBookChecker; when there are some, requestEbookUrl signs them and
 * queues an EbookUrlRequest, and when there are none the screen finishes. Both request paths close
 * the progress dialog and show a warning tip when offline or restricted.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.request.RechargeRequest;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.task.callback.ShelfTaskCallback;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.request.EbookUrlRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookVerifyActivity extends AppBaseActivity {
	/**
	 * The package-private fields here and below are reachable by the listener, callback and
	 * handler classes of this package, each of which is built with this activity.
	 */
	BookVerifyActivity context;
	/**
	 * Starts true, is set true again in initData, and is cleared only when the back key is
	 * pressed.
	 */
	boolean isActive = true;
	Handler handler;
	private ProgressDialog progressDialog;
	private ModelApplication application;
	private ShelfBookChecker shelfManager;
	ShelfTaskCallback shelfCallback = new BookVerifyShelfCallback(this);
	@Override
	protected void setLayout() {
		setContentView(R.layout.activity_bookverify_main);
	}

	@Override
	protected void initData() {
		context = this;
		isActive = true;
		application = (ModelApplication) getApplicationContext();
		// downloadEbooks calls getEbookIds on this checker, so it must be created before that
		// method runs.
		shelfManager = new ShelfBookChecker(context);
	}

	@Override
	protected void initViews() {
		codeText = (EditText) findViewById(R.id.codetext);
		certainButton = (Button) findViewById(R.id.certainbutton);
	
		findViewById(R.id.head_left).setOnClickListener(new BookVerifyBackListener(this));
		((TextView) findViewById(R.id.head_title)).setText("学习卡充值");
		
	}

	@Override
	protected void initListeners() {
		certainButton.setOnClickListener(new RechargeClickListener(this));
	}

	@Override
	protected void initHandler() {
		handler = new BookVerifyHandler(this);
	}

	private Button certainButton;
	EditText codeText;
	
	/**
	 * 充值
	 * 
	 * @param cardNum
	 */
	final void rechargeCard(String cardNum) {
		// Sends the recharge only when a network is up and DeviceStateChecker does not restrict it.
		// Otherwise the progress dialog is closed and a warning shown, so nothing is left waiting.
		if (NetworkUtils.isNetworkAvailable(context) && !DeviceStateChecker.isRestricted(context)) {
			Map<String, String> params = new HashMap<String, String>();
			String userId = PageExtra.getUserId();
			String userPhone = PageExtra.getUserPhone();
			// time is formatted once and used both inside the signed string and as the time
			// parameter, so the two agree. For example, phone 138, card A1 and uid 7 give a string
			// that starts with 138A17, followed by the time and the personal key.
			String time = DateUtils.formatDate(new Date());
			// userName+cardNum+uid+time+key
			String md5Str = userPhone + cardNum + userId + time + AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(md5Str);
			params.put("pkey", pkey);
			params.put("uid", userId);
			params.put("cardNum", cardNum);
			params.put("userName", userPhone);
			params.put("time", time);
			String rechargeUrl = AppConfig.getApiUrl() + "/newApi/bookshop/rechargeCard.shtm";
			rechargeUrl = StringUtil.buildUrl(rechargeUrl, params);
			BaseApplication.getInstance().getRequestQueue().add(
					new RechargeRequest(rechargeUrl,
							rechargeSuccessListener, rechargeErrorListener));
		} else {
			dismissProgress();
			TipHelper.showTip(context,
					R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Both listeners are created as fields, so they exist before rechargeCard can queue a request
	 * that uses them.
	 */
	Listener<Map<String, Object>> rechargeSuccessListener = new RechargeSuccessListener(this);
	ErrorListener rechargeErrorListener = new RechargeErrorListener(this);

	/**
	 * A null or empty id string means nothing to download, so the dialog is closed and the
	 * activity finishes without sending any request.
	 */
	final void downloadEbooks() {
		String userId = PageExtra.getUserId();
		String ebookIds = shelfManager.getEbookIds(userId);
		if (ebookIds != null && ebookIds.length() > 0) {
			requestEbookUrl(ebookIds);
		} else {
			dismissProgress();
			finish();
		}
	}

	/**
	 * 请求电子书下载地址
	 * 
	 * @param ebookIds
	 */
	private void requestEbookUrl(String ebookIds) {
		if (NetworkUtils.isNetworkAvailable(context) && !DeviceStateChecker.isRestricted(context)) {
			String userId = PageExtra.getUserId();
			String time = DateUtils.formatDate(new Date());
			// Unlike the recharge signature, this one leaves out the phone: it joins uid, the id
			// list, time and the personal key in that order.
			String md5Str = userId + ebookIds + time + AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(md5Str);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", time);
			params.put("uid", userId);
			params.put("ebookIDs", ebookIds);
			String url = AppConfig.getApiUrl() + "/newApi/bookshop/getdownEbookURL.shtm";
			url = StringUtil.buildUrl(url, params);
			BaseApplication.getInstance().getRequestQueue().add(
					new EbookUrlRequest(url, downloadUrlSuccessListener, downloadUrlErrorListener));
		} else {
			dismissProgress();
			TipHelper.showTip(context,
					R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	
	Listener<List<ShelfBook>> bookListListener = new BookListSuccessListener(this);

	ErrorListener bookListErrorListener = new BookListErrorListener(this);
	
	Listener<List<EbookInfo>> downloadUrlSuccessListener = new EbookUrlSuccessListener(this);
	ErrorListener downloadUrlErrorListener = new EbookUrlErrorListener(this);
	
	
	/**
	 * Cancels the dialog only when one has been set, and does nothing otherwise, so every fallback
	 * path can call it.
	 */
	final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.cancel();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back marks the screen inactive and closes the dialog, then still passes the key to super
		// so the default back action runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			isActive = false;
			dismissProgress();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing null removes every pending message and callback on this handler, so none of them
		// runs against the destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

}
