/*
 * Shows one order's amounts, takes payment for it, and after a successful payment fetches the
 * order's books, saves them to the shelf, queues their downloads and opens the verify screen. The
 * order key comes from the "selectBooks" intent extra. requestOrder sends it through
 * OrderDetailRequest, and onOrderLoaded copies the returned money fields and order id into string
 * fields that showOrderInfo renders and the payers later read. Each payer reports back through the
 * callback interfaces this class implements, and each success path clears the cart and calls
 * loadOrderBooks. That chains to requestDownloadUrl and then, through the Handler, to goToVerify.
 * Weixin results arrive instead as a local broadcast to WxPayReceiver, which is registered just
 * before that payment starts.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCallback;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadTaskManager;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.order.OrderDetailRequest;
import com.obdera.chinalawedu.ebook.shopping.order.OrderResponse;
import com.obdera.chinalawedu.ebook.shopping.order.OrderResult;
import com.obdera.chinalawedu.ebook.shopping.order.PayDataProvider;
import com.obdera.chinalawedu.ebook.shopping.request.EbookUrlRequest;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.widget.DialogUtils;
import com.obdera.pay.AlipayPayer;
import com.obdera.pay.BookCardPayer;
import com.obdera.pay.WeixinPayer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单页面
 * 
 */
public class OrderActivity extends AppBaseActivity implements BookCardPayer.Callback,
		WeixinPayer.Callback, AlipayPayer.Callback,
		OrderDetailRequest.Callback {

	/**
	 * Shown only when payMoney parses to zero; its click runs the same book card payment as
	 * bookcardPayView.
	 */
	private Button wangxiaoPayButton;
	/** 支付宝支付按钮 */
	private ImageView alipayView;
	private ImageView bookcardPayView;
	// 银联支付按钮
	private ImageView unionPayView;
	// 微信支付按钮
	private ImageView wechatPayView;
	String text = "";
	/**
	 * Set to this in initData; used as the Context and callback target for the payers, dialogs and
	 * listeners.
	 */
	OrderActivity activity;
	/**
	 * Holds the AlipayPayer from the latest payAlipay call; onActivityResult calls confirmPay on
	 * it, so it must be set before a "success" result arrives.
	 */
	protected AlipayPayer payHelper;
	/**
	 * Its cart is cleared after every successful payment, before the order's books are loaded.
	 */
	private OrderManager orderManager;
	private LinearLayout progressLayout;
	private TextView loadingText;
	private ImageView loadingIcon;
	private ScrollView orderScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only when the extra is present does this request the order; onResume requests it again
		// with the stored key.
		readSelectBooks();
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so the shown amounts are reloaded from the server each time the
		// screen comes back.
		requestOrder(selectBooks);
		super.onResume();
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_order_main);
	}

	@Override
	protected void initData() {
		activity = this;
		// Both lists must exist before the download URL listener appends to cartBooks and walks
		// bookList.
		cartBooks = new ArrayList<EbookInfo>();
		bookList = new ArrayList<ShelfBook>();
		orderManager = new OrderManager(activity);
		PageExtra.setLoggedIn(true);
	}

	private TextView orderNumText;
	private TextView totalMoneyText;
	private TextView reserveMoneyText;
	private TextView orderMoneyText;
	private TextView learnMoneyText;
	private TextView availText;
	private RelativeLayout availLayout;
	private LinearLayout orderLayout;
	private ImageView orderLinImage;

	@Override
	protected void findViews() {
		orderNumText = (TextView) findViewById(R.id.orderNumTX);
		learnMoneyText = (TextView) findViewById(R.id.learnMoneyTX);
		totalMoneyText = (TextView) findViewById(R.id.totalMoneyTX);
		orderMoneyText = (TextView) findViewById(R.id.orderMoneyTX);
		reserveMoneyText = (TextView) findViewById(R.id.reserveMoneyTX);
		availText = (TextView) findViewById(R.id.availTX);
		orderMoneyLabel = (TextView) findViewById(R.id.order_money_text);
		availLayout = (RelativeLayout) findViewById(R.id.AvailLayout);
		orderLayout = (LinearLayout) findViewById(R.id.orderLayout);
		orderLinImage = (ImageView) findViewById(R.id.order_lin);
		alipayView = (ImageView) findViewById(R.id.zhifubao_pay);
		bookcardPayView = (ImageView) findViewById(R.id.bookcard_pay);
		wangxiaoPayButton = (Button) findViewById(R.id.wangxiao_pay);
		unionPayView = (ImageView) findViewById(R.id.yinlian_pay);
		wechatPayView = (ImageView) findViewById(R.id.weixin_pay);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		loadingText = (TextView) findViewById(R.id.tv_loading_text);
		orderScroll = (ScrollView) findViewById(R.id.order_scroll);
		// The header back button leaves for the main screen rather than just finishing this
		// activity.
		findViewById(R.id.head_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goToMain();
			}
		});
		((TextView) findViewById(R.id.head_title)).setText("支付页面");

	}

	@Override
	protected void setListeners() {
		wechatPayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Weixin and Alipay clicks open a non-cancelable loading dialog first; their
				// callbacks or the Weixin receiver close it with hideLoading.
				showLoading("正在支付,请稍候...");
				payWeixin();
			}
		});
		alipayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading("正在支付,请稍候...");
				payAlipay();
			}
		});
		wangxiaoPayButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Book card clicks open no loading dialog.
				payBookCard();
			}
		});
		unionPayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The union pay button only shows a toast; no payment is started from here.
				Toast.makeText(activity, "功能暂未开通，敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		bookcardPayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				payBookCard();
			}
		});

	}

	/**
	 * 支付宝支付
	 */
	final void payAlipay() {
		// A new payer is built per click; it uses the orderId and payMoney from the last
		// onOrderLoaded, so those must be loaded first.
		payHelper = new AlipayPayer(activity, new PayDataProvider());
		payHelper.setCallback(activity);
		payHelper.pay(PageExtra.getUserName(), orderId, payMoney);
	}

	/**
	 * 书卡支付
	 */
	final void payBookCard() {
		// Only the order id is sent for a book card payment.
		BookCardPayer payer = new BookCardPayer(activity,
				new PayDataProvider());
		payer.setCallback(activity);
		payer.pay(orderId);
	}

	/**
	 * 微信支付
	 */
	final void payWeixin() {
		// The receiver is registered before the payment starts, so the result broadcast on the
		// package-prefixed action cannot arrive unheard; it unregisters itself after the first
		// matching broadcast, and onDestroy unregisters it too.
		wxPayReceiver = new WxPayReceiver();
		wxPayReceiver.activity = this;
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayReceiver,
				new IntentFilter(getPackageName() + ".action.WXPayResult"));
		WeixinPayer payer = new WeixinPayer(activity,
				new PayDataProvider());
		payer.setCallback(activity);
		payer.pay(orderId, payMoney);
	}

	/**
	 * 微信支付错误提示
	 */
	final void showWeixinError() {
		TipHelper.show(activity, R.drawable.tips_smile,
				R.string.order_weixin_error);
	}

	/**
	 * 订单信息
	 */
	private void showOrderInfo() {
		// 订单号
		if (!"".equals(orderId) && orderId != null) {
			// Each amount is written only when non-null and non-empty; a missing field leaves that
			// view's earlier text in place.
			orderNumText.setText(orderId);
		}
		// 图书费用
		if (!"".equals(countMoney) && countMoney != null) {
			totalMoneyText.getPaint().setFakeBoldText(true);
			totalMoneyText.setText("￥ " + countMoney);
		}
		// 优惠金额
		if (!"".equals(cardMoney) && cardMoney != null) {
			reserveMoneyText.getPaint().setFakeBoldText(true);
			reserveMoneyText.setText("￥ " + cardMoney);
		}
		// 学币抵扣
		if (!"".equals(userCard) && userCard != null) {
			learnMoneyText.getPaint().setFakeBoldText(true);
			learnMoneyText.setText("￥ " + userCard);
		}
		if (!"".equals(payMoney) && payMoney != null) {
			// A non-numeric payMoney throws NumberFormatException here. Zero means the deduction
			// covers the whole order: only the book card button is offered and availText shows
			// countMoney.
			double payDouble = Double.parseDouble(payMoney);
			if (payDouble == 0) {// 学币抵扣够
				availLayout.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.GONE);
				wangxiaoPayButton.setVisibility(View.VISIBLE);
				orderLinImage.setVisibility(View.GONE);
				availText.getPaint().setFakeBoldText(true);
				availText.setText("￥ " + countMoney);

			} else {// 学币抵扣不够
				orderLinImage.setVisibility(View.VISIBLE);
				orderLayout.setVisibility(View.VISIBLE);
				wangxiaoPayButton.setVisibility(View.GONE);
				// countMoney is parsed without an empty check, so it must be numeric whenever
				// payMoney is non-zero.
				double countDouble = Double.parseDouble(countMoney);
				// The difference is rounded half-up to one decimal: countMoney "10" and payMoney
				// "7.25" give 2.75, which becomes 2.8 in availText.
				BigDecimal bi = new BigDecimal(countDouble - payDouble)
						.setScale(1, BigDecimal.ROUND_HALF_UP);
				// When book cost equals the amount due, nothing was deducted, so the deduction row
				// is hidden and the label reads as a plain payment amount.
				if (countDouble == payDouble) {// 图书费用等于应付金额
					availLayout.setVisibility(View.GONE);
					orderMoneyLabel.setText("支付金额：");
				} else {
					availLayout.setVisibility(View.VISIBLE);
					orderMoneyLabel.setText("还需支付金额：");
					availText.getPaint().setFakeBoldText(true);
					availText.setText("￥ " + bi.toString());
				}
				orderMoneyLabel.getPaint().setFakeBoldText(true);
			}
			orderMoneyText.getPaint().setFakeBoldText(true);
			orderMoneyText.setText("￥ " + payMoney);
		}
		// The spinner is hidden and the scroll view shown even when payMoney is missing.
		hideLoadingAnim();
	}

	/**
	 * 获取跳转到当前页面的参数
	 */
	private void readSelectBooks() {
		// With a missing or empty extra only an error tip is shown; selectBooks stays null, and
		// onResume then requests with that null key.
		Intent intent = getIntent();
		String orderCode = intent.getStringExtra("selectBooks");
		if (!"".equals(orderCode) && orderCode != null) {
			selectBooks = orderCode;
			requestOrder(selectBooks);
		} else {
			TipHelper.show(activity, R.drawable.tips_error,
					R.string.order_code_error);
		}
	}

	/**
	 * 去书架或继续购书的对话框
	 */
	private void showToShelfDialog(String dataStr) {

		// The left button goes to the main screen, the right one to the book list; both finish
		// this activity.
		tipDialog = TipDialog.getInstance(this);
		tipDialog.withBackground(R.drawable.dialog_bg).withTitle("温馨提示")
				.withTitleColor(Color.BLACK).withMessage(dataStr).withDividerColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.setCancelableOnTouchOutside(true).withDuration(700).withAnimation(DialogAnimation.SlideBottom)
				.withLeftButtonText("去往书架").withRightButtonText("继续购书")
				.setLeftButtonClick(toShelfListener).setRightButtonClick(continueBuyListener).show();

	}

	/**
	 * 去书架
	 */
	private View.OnClickListener toShelfListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToMain();
		}
	};

	/**
	 * 继续购书
	 */
	private View.OnClickListener continueBuyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToBookList();
		}
	};

	Handler handler;

	@Override
	protected void initContent() {
		// The no-argument Handler binds to the thread running initContent. Any message, whatever
		// its contents, opens the verify screen; onDestroy drops pending ones.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 跳到验证下载页面
				goToVerify();
			}
		};
	}

	/**
	 * 加载订单图书列表
	 */
	private void loadOrderBooks() {
		// Offline, the loading dialog is closed, a tip shown and the screen left for main; online,
		// the request result arrives at bookListListener or bookListErrorListener.
		if (NetworkUtils.isConnected(activity)) {
			String timestamp = DateUtils.formatDate(new Date());
			// The signature covers uid, timestamp and personal key in that order, and the same
			// timestamp is sent as "time", so both must come from this one value.
			String pkey = SignUtils.sign(PageExtra.getUserId() + timestamp
					+ AppConfig.getPersonalKey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", timestamp);
			params.put("uid", PageExtra.getUserId());
			params.put("classIDs", AppSettings.getInstance().getClassIds());
			params.put("smallClassIDs", "");
			params.put("phoneType", "1");
			String bookListStr = AppConfig.getApiUrl()
					+ "/newApi/bookshop/getUserOrderBook.shtm";
			String orderBookListUrl = HttpUtils.buildUrl(bookListStr, params);
			showProgressDialog("正在加载图书信息...");
			// Volley delivers the listener calls on the main thread, so they may touch views
			// directly.
			BaseApplication.getInstance().getRequestQueue()
					.add(new OrderBookRequest(orderBookListUrl, bookListListener,
							bookListErrorListener));
		} else {
			hideLoading();
			// 网络错误
			TipHelper.show(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			goToMain();
		}
	}

	/**
	 * Replaced by each book list response; the download URL listener attaches EbookInfo to its
	 * entries and saves it to the shelf.
	 */
	List<ShelfBook> bookList;

	/**
	 * 加载订单图书列表成功监听器
	 */
	Listener<List<ShelfBook>> bookListListener = new Listener<List<ShelfBook>>() {
		@Override
		public void onResponse(List<ShelfBook> response) {
			if (progressDialog != null) progressDialog.dismiss();
			bookList = response;
			// The download URLs of this order's books are asked for. A null or empty list ends the
			// flow with no further step.
			if (bookList != null && bookList.size() > 0) {
				StringBuilder ids = new StringBuilder();
				// Both sides are wrapped in commas to match whole ids: with selectBooks "12,35",
				// book 3 does not match ",12,35," but book 35 does, and its EBOOKID is appended
				// with a comma only after the first. If nothing matches, an empty id string is
				// still requested.
				for (ShelfBook book : bookList)
					if (("," + selectBooks + ",").contains("," + book.getBookId() + ","))
						ids.append(ids.length() > 0 ? "," : "").append(book.getEBOOKID());
				requestDownloadUrl(ids.toString());
			}
		}
	};

	/**
	 * 加载订单图书列表错误监听器
	 */
	ErrorListener bookListErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 隐藏转圈的进度条对话框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Any book list error sends the user to the main screen after the tip.
			TipHelper.show(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			goToMain();
		}
	};

	/**
	 * 请求图书下载地址
	 * 
	 * @param ebookIDs
	 *            图书id
	 */
	final void requestDownloadUrl(String ebookIDs) {
		// Offline, only a tip is shown and the screen stays; the progress dialog was already
		// dismissed by the caller's listener.
		if (NetworkUtils.isConnected(activity)) {
			String uid = PageExtra.getUserId();
			String timestamp = DateUtils.formatDate(new Date());
			// Signed over uid, book ids, timestamp and key, in that order. The list request leaves
			// out the ids.
			String pkey = SignUtils.sign(uid + ebookIDs + timestamp
					+ AppConfig.getPersonalKey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", timestamp);
			params.put("uid", uid);
			params.put("ebookIDs", ebookIDs);
			String urlStr = AppConfig.getApiUrl()
					+ "/newApi/bookshop/getdownEbookURL.shtm";
			String downloadUrl = HttpUtils.buildUrl(urlStr, params);
			BaseApplication.getInstance().getRequestQueue()
					.add(new EbookUrlRequest(downloadUrl, downloadUrlListener,
							downloadErrorListener));
		} else {
			// 网络错误
			TipHelper.show(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * Created in initData and only appended to by downloadUrlListener.
	 */
	ArrayList<EbookInfo> cartBooks;
	/**
	 * 请求图书下载地址监听器
	 */
	Listener<List<EbookInfo>> downloadUrlListener = new Listener<List<EbookInfo>>() {
		@Override
		public void onResponse(List<EbookInfo> response) {
			if (progressDialog != null) progressDialog.dismiss();
			if (response != null && response.size() > 0) {
				// Appends to the list created in initData. The books go onto the shelf and are
				// queued for download, then one message moves to the verify screen.
				cartBooks.addAll(response);
				// A shelf book with no matching bookId keeps no EbookInfo; if several entries
				// match, the last one wins.
				for (ShelfBook book : bookList)
					for (EbookInfo info : response)
						if (info.getBookId().equals(book.getBookId())) book.setEbookInfo(info);
				new ShelfBookChecker(activity).saveBooks(PageExtra.getUserId(), bookList);
				for (EbookInfo info : response)
					DownloadTaskManager.getInstance(activity, new DownloadCallback(activity)).startDownload("", info, 0);
				// The message content is ignored; the handler just opens the verify screen.
				handler.sendEmptyMessage(0);
			} else {
				// A null or empty URL list shows the shelf-or-continue dialog instead of the
				// verify screen.
				String tipStr = "您的订单中含门户图书等产品，已购买的图书可在教材系列中查看";
				showToShelfDialog(tipStr);
			}
		}
	};

	/**
	 * 请求图书下载地址错误监听器
	 */
	ErrorListener downloadErrorListener = new ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// 隐藏转圈的进度条对话框
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			TipHelper.show(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			goToMain();
		}
	};

	/**
	 * 验证下载列表页面
	 */
	final void goToVerify() {
		// Unlike goToMain and goToBookList, this leaves the order screen on the back stack.
		Intent it = new Intent(activity, BookVerifyActivity.class);
		startActivity(it);
		activity.overridePendingTransition(R.anim.activity_left_out,
				R.anim.activity_anim);
	}

	/**
	 * Used only while the book list loads; separate from loadingDialog, which covers payments.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onDestroy() {
		// Dropping queued messages stops a verify navigation from firing after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		if (wxPayReceiver != null) {
			LocalBroadcastManager.getInstance(getApplicationContext())
					.unregisterReceiver(wxPayReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 显示带有转圈的进度条对话框
	 * 
	 * @param msg
	 */
	private void showProgressDialog(String msg) {
		// Each call builds a fresh dialog in the light Holo dialog theme and replaces the field
		// without dismissing any earlier one.
		progressDialog = new ProgressDialog(new ContextThemeWrapper(context,
				android.R.style.Theme_Holo_Light_Dialog));
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	// 弹出对话框
	TipDialog tipDialog;
	// 对话框按钮
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retrying reloads the order, not the payment; the user then picks a pay method again.
			requestOrder(selectBooks);
		}
	};
	private View.OnClickListener retryCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel from the retry dialog just finishes this screen.
			activity.finish();
		}
	};
	/**
	 * Used by showDataErrorDialog: retry reloads the order, cancel goes to the main screen.
	 */
	private View.OnClickListener wxRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			requestOrder(selectBooks);
		}
	};
	private View.OnClickListener wxCancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToMain();
		}
	};

	/**
	 * The target extra is read by MainActivity; this screen is finished so back does not return to
	 * a paid order.
	 */
	final void goToMain() {
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("target_name", 1);
		startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);
	}

	// 找到书籍列表
	final void goToBookList() {
		Intent intent = new Intent(activity, BookListActivity.class);
		// CLEAR_TOP removes any activities above an existing BookListActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		activity.finish();
		activity.overridePendingTransition(R.anim.activity_anim,
				R.anim.activity_setting_in);

	}

	// 选中的书籍
	String selectBooks;
	/** 优惠金额 */
	private String cardMoney;// 我的优惠
	/** 支付金额 */
	private String payMoney;// 应付金额
	/** 总支付金额 */
	private String countMoney;// 图书费用
	/** 学币抵扣 */
	private String userCard;// 学币抵扣
	/** 订单ID */
	private String orderId;

	/**
	 * 获取订单
	 * 
	 * @param selectBooks
	 *            订单标识
	 */
	final void requestOrder(String selectBooks) {
		// Hides the order content behind the spinner; the result comes back through onOrderLoaded
		// or onOrderFailed. The parameter, not the field, is sent.
		showLoadingAnim();
		PayDataProvider thisProvider = new PayDataProvider();
		OrderDetailRequest request = new OrderDetailRequest(
				getApplicationContext(), thisProvider);
		request.setCallback(this);
		request.request(PageExtra.getUserId(), selectBooks);
	}

	private ProgressDialog loadingDialog;

	/**
	 * 隐藏
	 */
	final void hideLoading() {
		// Nulls the field after cancel, so a repeat call does nothing.
		if (context != null && loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}

	/**
	 * 提示
	 */
	final void showLoading(String msg) {
		// Any earlier dialog is cancelled first, so only one loading dialog is held; it cannot be
		// cancelled by the user and stays until hideLoading.
		if (context != null) {
			if (loadingDialog != null) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
			loadingDialog = DialogUtils.createProgressDialog(this, msg);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	/** 支付金额标题 */
	private TextView orderMoneyLabel;

	// 重试对话框
	private void showRetryDialog(String dataStr) {

		// Retry reloads the order, cancel finishes the screen; used after failed or cancelled
		// Alipay, union and Weixin payments.
		tipDialog = TipDialog.getInstance(this);
		tipDialog.withBackground(R.drawable.dialog_bg).withTitle("温馨提示")
				.withTitleColor(Color.BLACK).withMessage(dataStr).withDividerColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.setCancelableOnTouchOutside(true).withDuration(700).withAnimation(DialogAnimation.SlideBottom)
				.withLeftButtonText("重试").withRightButtonText("取消")
				.setLeftButtonClick(retryListener).setRightButtonClick(retryCancelListener).show();
	}

	// 数据错误
	private void showDataErrorDialog(String dataStr) {

		// Used after order load and book card failures; cancel goes to the main screen.
		tipDialog = TipDialog.getInstance(this);
		tipDialog.withBackground(R.drawable.dialog_bg).withTitle("温馨提示")
				.withTitleColor(Color.BLACK).withMessage(dataStr).withDividerColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.setCancelableOnTouchOutside(true).withDuration(700).withAnimation(DialogAnimation.SlideBottom)
				.withLeftButtonText("重试").withRightButtonText("取消")
				.setLeftButtonClick(wxRetryListener).setRightButtonClick(wxCancelListener).show();
	}

	// 微信支付广播
	class WxPayReceiver extends BroadcastReceiver {
		/**
		 * Set by payWeixin right after construction; onReceive dereferences it without a null
		 * check.
		 */
		OrderActivity activity;

		@Override
		public void onReceive(Context context, Intent arg1) {
			// A missing "WXPayResult" extra counts as failure. The dialog is closed either way;
			// success follows the same clear-cart and load-books path as other payers.
			if (arg1 != null
					&& arg1.getAction().equals(
							activity.getPackageName() + ".action.WXPayResult")) {
				boolean isPaySucc = arg1.getBooleanExtra("WXPayResult", false);
				activity.hideLoading();
				// 支付成功
				if (isPaySucc) {
					TipHelper.show(context, R.drawable.tips_smile,
							R.string.order_success_ok);
					activity.orderManager.clearCart();
					activity.loadOrderBooks();
				} else {
					// 支付失败，重试
					activity.showRetryDialog("微信支付失败");
				}
				// Unregistering here means a second broadcast for the same action no longer
				// reaches this receiver.
				if (activity.wxPayReceiver != null) {
					LocalBroadcastManager.getInstance(
							activity.getApplicationContext()).unregisterReceiver(
							activity.wxPayReceiver);
				}
			}
		}
	}

	private WxPayReceiver wxPayReceiver;

	/**
	 * Request and result codes are ignored; only a "pay_result" extra matters. "success" confirms
	 * through payHelper, "fail" goes to the union failure path, "cancel" offers a retry, and any
	 * other value is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			String payResultStr = data.getExtras().getString("pay_result");
			if (payResultStr != null) {
				if (payResultStr.equalsIgnoreCase("success")) {
					payHelper.confirmPay(PageExtra.getUserName());
				} else if (payResultStr.equalsIgnoreCase("fail")) {
					onUnionPayFailed();
				} else if (payResultStr.equalsIgnoreCase("cancel")) {
					showRetryDialog("您取消了支付");
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the loading dialog and still falls through to the default back handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			hideLoading();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showLoadingAnim() {
		progressLayout.setVisibility(View.VISIBLE);
		orderScroll.setVisibility(View.GONE);
		loadingText.setText("正在获取订单,请稍候...");
		// Spins about its centre once per second at constant speed, repeating until
		// hideLoadingAnim clears it.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
		loadingIcon.startAnimation(rotateAnimation);
	}

	private void hideLoadingAnim() {
		progressLayout.setVisibility(View.GONE);
		orderScroll.setVisibility(View.VISIBLE);
		loadingIcon.clearAnimation();
	}

	/**
	 * The result must be an OrderResponse whose "map" entry is a string map; absent keys give null
	 * fields, which showOrderInfo skips.
	 */
	@Override
	public void onOrderLoaded(OrderResult result) {
		hideLoading();
		OrderResponse orderResponse = (OrderResponse) result;
		Map<String, String> map = (Map<String, String>) orderResponse
				.get("map");
		cardMoney = map.get("cardMoney");
		payMoney = map.get("payMoney");
		countMoney = map.get("countMoney");
		userCard = map.get("usercard");
		orderId = map.get("orderid");
		showOrderInfo();
	}

	@Override
	public void onOrderFailed() {
		hideLoading();
		showDataErrorDialog("数据加载错误");
	}

	@Override
	public void onBookCardPaySuccess() {
		TipHelper.show(activity, R.drawable.tips_smile,
				R.string.order_success_ok);
		orderManager.clearCart();
		loadOrderBooks();
	}

	@Override
	public void onBookCardPayFailed() {
		hideLoading();
		showDataErrorDialog("数据加载错误");
	}

	@Override
	public void onAlipaySuccess() {
		// 支付宝支付成功
		TipHelper.show(activity, R.drawable.tips_smile,
				R.string.order_success_ok);
		orderManager.clearCart();
		loadOrderBooks();
	}

	@Override
	public void onAlipayFinished() {
		// Only closes the dialog; whether the next step is success or retry is left to the other
		// callbacks.
		hideLoading();
	}

	@Override
	public void onAlipayFailed() {
		hideLoading();
		showRetryDialog("支付宝支付失败");
	}

	@Override
	public void onUnionPaySuccess() {
		// 银联支付成功
		TipHelper.show(activity, R.drawable.tips_success,
				R.string.order_success_yinlian);
		orderManager.clearCart();
		loadOrderBooks();
	}

	@Override
	public void onUnionPayFinished() {
		hideLoading();
	}

	@Override
	public void onUnionPayFailed() {
		// 银联支付失败
		showRetryDialog("银联支付失败");
	}

}
