/*
 * Validates a book card number typed by the user against the server, in one of two flows. If the
 * launching intent carries a "book" extra, the card is checked against that book's product id.
 * Otherwise the card number fetches a list of eligible books and SelectBookActivity is opened; the
 * book it returns through onActivityResult is then checked the same way. A "1" code from a check,
 * while a book is held, leads to a request for the user's ordered books and then a request for
 * that book's download info; any other code opens ValidateResultActivity. The fields book and
 * resultCode are shared across these asynchronous Volley callbacks, and one progress dialog spans
 * each card request.
 */
package com.obdera.chinalawedu.ebook.shopping.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shopping.entity.EbookInfo;
import com.obdera.chinalawedu.ebook.shopping.request.EbookUrlRequest;
import com.obdera.chinalawedu.ebook.shopping.util.RequestParams;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图书卡验证页面
 * 
 */
public class BookCardValidateActivity extends BaseActivity {

	private EditText cardInput;
	private Button validateButton;
	private String userId;
	private ProgressDialog progressDialog;
	/**
	 * Set to this in init; the anonymous listeners and TipHelper calls use it, so init must run
	 * before any request can fire.
	 */
	BookCardValidateActivity activity;
	private Intent intent;
	/**
	 * Book being validated: read from the launching intent in validateCard or replaced by the
	 * picker's choice in onActivityResult, then read by parseValidateResponse and
	 * bookListListener.
	 */
	ShelfBook book;
	/**
	 * Product id returned by the book picker in onActivityResult.
	 */
	String productId;
	/**
	 * Created in initHandler; onDestroy clears any callbacks still queued on it.
	 */
	Handler handler;
	/**
	 * Code of the latest card check, written by parseValidateResponse.
	 */
	String resultCode;

	@Override
	protected void init() {
		setContentView(R.layout.activity_book_card_validate);
		// userId is read once here and reused by requestCardValidation and requestEbookListByCard,
		// while requestUserOrderBooks and downloadEbook read PageExtra.getUserId() again at call
		// time.
		userId = PageExtra.getUserId();
		activity = this;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void findViews() {
		cardInput = (EditText) findViewById(R.id.et_input);
		validateButton = (Button) findViewById(R.id.btn_validate);
		// 自定义标题
		findViewById(R.id.head_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.head_title)).setText("图书卡验证");
	}

	@Override
	protected void setListeners() {
		// The activity itself is the listener, so presses reach onClick below and are dispatched
		// by view id.
		validateButton.setOnClickListener(this);
	}

	@Override
	protected void initHandler() {
		handler = new Handler();
	}

	@Override
	protected void release() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_validate:
			validateCard();
			break;
		}
		// After the button case, the click is still passed on to BaseActivity.onClick.
		super.onClick(v);
	}

	/**
	 * 图书卡验证
	 */
	private void validateCard() {
		// Checks run in order (network, login, then input); each failing check shows a tip and
		// returns before any dialog or request.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
			return;
		}

		if (!PageExtra.isAutoLogin()) {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.shopping_hasselect_nologin);
			return;
		}

		String cardNum = cardInput.getText().toString();
		if (TextUtils.isEmpty(cardNum)) {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.bookcard_plase_edit);
		} else if (cardNum.length() < 4) {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.bookcard_plase_edit_error);
		} else {
			// The intent is reread on each press; whether it holds a "book" extra picks the flow.
			intent = getIntent();// 得到intent
			book = (ShelfBook) intent.getSerializableExtra("book");
			// The dialog is shown before either request; both response and error paths of each
			// request dismiss it.
			showProgressDialog();
			if (book != null) {
				requestCardValidation(cardNum, book.getProductId());
			} else {
				requestEbookListByCard(cardNum);
			}
		}
	}

	/**
	 * 图书卡验证请求
	 * 
	 * @param cardNum
	 *            图书卡号
	 * @param productId
	 *            产品ID
	 */
	private void requestCardValidation(final String cardNum,
			final String productId) {
		String time = DateUtils.formatDate(new Date());
		String userName = PageExtra.getUserPhone();
		// The pkey is computed from user id, phone, product id, card number, time and
		// AppConfig.getPersonalKey() in this order, and the same time string is sent as "time", so
		// these values and the sent parameters must stay in step.
		String sign = userId + userName + productId + cardNum + time
				+ AppConfig.getPersonalKey();
		String pkey = SignUtils.sign(sign);
		// 封装参数
		Map<String, String> params = RequestParams.create(null);
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", userId);
		params.put("userName", userName);
		params.put("cardNum", cardNum);
		params.put("productID", productId);
		// 获取网络请求地址
		String requestUrl = HttpUtils.buildUrl(
				AppConfig.getApiUrl() + "/newApi/bookshop/checkCardReturn.shtm", params);
		// 构造网络请求对象
		StringRequest request = new StringRequest(
				0, requestUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						parseValidateResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog is closed on failure too, otherwise it would stay up with no
						// response coming.
						dismissProgressDialog();
						TipHelper.showTip(activity, R.drawable.tips_warning,
								R.string.please_online_fault);
					}
				});
		// 发送网络请求
		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/** 显示图书卡验证结果页面 */
	final void showResult(String resultCode, String msg) {
		// Passes the server's code and message as the "code" and "msg" extras; this page is not
		// finished and stays beneath the result page.
		Intent i = new Intent(activity, ValidateResultActivity.class);
		i.putExtra("code", resultCode);
		i.putExtra("msg", msg);
		startActivity(i);
	}

	/** 解析验证返回结果 */
	final void parseValidateResponse(String response) {
		// Dismissed before parsing, so the dialog closes whatever the body contains.
		dismissProgressDialog();
		JSONObject object;
		try {
			object = new JSONObject(response);
			String msg = object.optString("msg");
			// optString yields an empty string for a missing "code", which is not "1" and so goes
			// to showResult.
			resultCode = object.optString("code");
			if ("1".equals(resultCode)) {
				// When no book is held, a successful check triggers nothing further.
				requestOrderIfBook(book);
			} else {
				showResult(resultCode, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestOrderIfBook(ShelfBook book2) {
		if (book2 != null) {
			requestUserOrderBooks();
		}

	}

	/**
	 * 根据图书卡获取可选的电子书列表
	 * 
	 * @param cardNum
	 *            图书卡卡号
	 */
	private void requestEbookListByCard(final String cardNum) {
		String time = DateUtils.formatDate(new Date());
		// This signature leaves out the phone and product id: only user id, card number, time and
		// the personal key, matching the parameters sent.
		String sign = userId + cardNum + time + AppConfig.getPersonalKey();
		String pkey = SignUtils.sign(sign);
		// 封装参数
		Map<String, String> params = RequestParams.create(null);
		params.put("pkey", pkey);
		params.put("time", time);
		params.put("uid", userId);
		params.put("cardNum", cardNum);
		params.put("phoneType", "1");
		// 获取网络请求地址
		String requestUrl = HttpUtils.buildUrl(
				AppConfig.getApiUrl() + "/newApi/bookshop/getEbookListByCard.shtm", params);
		// 构造网络请求对象
		StringRequest request = new StringRequest(
				0, requestUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Closed before the list is handled, so the dialog is already gone when
						// SelectBookActivity opens.
						dismissProgressDialog();
						handleBookListResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissProgressDialog();
						TipHelper.showTip(activity, R.drawable.tips_warning,
								R.string.please_online_fault);
					}
				});
		// 发送网络请求
		BaseApplication.getInstance().getRequestQueue()
				.add(request);
	}

	/**
	 * 处理获取ebook列表返回的数据
	 * 
	 * @param response
	 */
	final void handleBookListResponse(String response) {
		// parseBookList always returns the three keys; code is null when the body could not be
		// read, and that null code goes to showResult with the message.
		Map<String, Object> map = parseBookList(response);
		String code = (String) map.get("code");
		if ("1".equals(code)) {
			// parseBookList stores an ArrayList under this key, so the cast holds and the list can
			// travel as a Serializable extra.
			ArrayList<ShelfBook> bookList = (ArrayList<ShelfBook>) map
					.get("bookListInfo");
			Intent intent = new Intent(context, SelectBookActivity.class);
			intent.putExtra("bookList", bookList);
			// Neither request code 0 nor the result code is checked later; onActivityResult only
			// tests whether data is present.
			startActivityForResult(intent,0);
		} else {// 错误
			String msg = (String) map.get("msg");
			showResult(code, msg);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a returned data intent continues; a picker that sets no result leaves this page
		// idle.
		if(data!=null){
			productId = data.getStringExtra("productID");
			book = (ShelfBook) data.getSerializableExtra("book");		
			Logger.info("BookCardValidateActivity", book.toString());
			// The card number still in the input box is checked against the chosen book, and since
			// book is now set, a "1" code goes on to the ordered-books request.
			String cardNum = cardInput.getText().toString();
			showProgressDialog();
			requestCardValidation(cardNum,book.getProductId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	
	/**
	 * 获取ebook列表后解析数据
	 * @param result 获取ebook列表返回的数据
	 * @return
	 */
	public Map<String, Object> parseBookList(String result) {
		// Builds a map with "code", "msg" and "bookListInfo"; books are parsed only for code "1",
		// and the message is read only otherwise.
		JSONObject object;
		String code = null;
		String msg = null;
		List<ShelfBook> oList = new ArrayList<ShelfBook>();
		Map<String, Object> news = new HashMap<String, Object>();
		try {
			object = new JSONObject(result);
			// getString throws when "code" is absent, which lands in the catch with code still
			// null.
			code = object.getString("code");
			if (code != null && code.equals("1")) {
				JSONArray array = object.getJSONArray("bookListInfo");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = (JSONObject) array.get(i);
					ShelfBook curBook = new ShelfBook();
					curBook.setProductId(item.optString("productID"));
					curBook.setClassId(item.optString("classID"));
					curBook.setSmallClassId(item.optString("smallClassID"));
					curBook.setPublisher(item.optString("publisher"));
					curBook.setProductName(item.optString("productName"));
					curBook.setPicPath(item.optString("picPath"));
					curBook.setAuthor(item.optString("author"));
					curBook.setIntroAuthor(item.optString("introAuthor"));
					// The "publisher" value fills both the publisher and publishHouse fields.
					curBook.setPublishHouse(item.optString("publisher"));
					curBook.setPublishDate(item.optString("publishDate"));
					curBook.setPage(item.optString("page"));
					curBook.setContent(item.optString("content"));
					curBook.setInitPrice(item.optString("initPrice"));
					curBook.setPrice(item.optString("price"));
					curBook.setRecommend(item.optString("recommend"));
					// optBoolean is false for a missing or non-boolean value, so such books get
					// canUseCard 0.
					if (item.optBoolean("canUseCard")) {
						curBook.setCanUseCard(1);
					} else {
						curBook.setCanUseCard(0);
					}
					if (item.optBoolean("oos")) {
						curBook.setOos(1);
					} else {
						curBook.setOos(0);
					}
					// optInt gives 0 for a missing key, and only exactly 1 maps to 1: a flag of 2
					// is stored as 0.
					if (1 == (item.optInt("flag"))) {
						curBook.setFlag(1);
					} else {
						curBook.setFlag(0);
					}
					curBook.setIsbn(item.optString("isbn"));
					oList.add(curBook);
				}
			}else{
				msg = object.getString("msg");			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		news.put("code", code);
		news.put("msg", msg);
		news.put("bookListInfo", oList);
		return news;

	}

	/** 显示进度框对象 */
	private void showProgressDialog() {
		if(progressDialog == null){
			// Created once and reused on later shows, themed as a light Holo dialog through the
			// wrapper.
			progressDialog =  new ProgressDialog(new ContextThemeWrapper(context,android.R.style.Theme_Holo_Light_Dialog));
		}
		progressDialog.setMessage("正在校验中...");
		progressDialog.show(); // 显示进度框
	}

	/** 隐藏进度框对象 */
	final void dismissProgressDialog() {
		// Does nothing when no dialog was ever created, so callbacks and onDestroy may call it at
		// any time.
		if (progressDialog != null) {
			progressDialog.dismiss(); // 隐藏进度框
		}
	}

	// 获取用户已购图书后下载当前图书
	Response.Listener<List<ShelfBook>> bookListListener = new Response.Listener<List<ShelfBook>>() {
		@Override
		public void onResponse(List<ShelfBook> response) {
			// 有数据
			if (response != null && response.size() > 0 && book != null) {
				downloadEbook(book.getProductId());
			}
		}
	};

	// 请求我的图书出现错误时监听
	Response.ErrorListener bookListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// No dialog is open for this request, so only a tip is shown.
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	};

	// 获取下载图书信息后的监听
	Response.Listener<List<EbookInfo>> ebookListListener = new Response.Listener<List<EbookInfo>>() {
		public void onResponse(List<EbookInfo> response) {
			// Download info is only logged here; an empty or null list shows the booklist error
			// tip.
			if (response == null || response.size() == 0) {
				TipHelper.showTip(activity, R.drawable.tips_warning,
						R.string.get_booklist_error);
			} else {
				for (EbookInfo ebookInfo : response) {
					Logger.info("BookCardValidateActivity", "下载图书信息:"+ebookInfo.toString());
				}
			}
		}
	};

	// 获取电子书列表出错时监听
	Response.ErrorListener ebookListErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	};

	/** 获取用户已购买书 */
	private void requestUserOrderBooks() {
		// 得到我的图书列表数据
		if (NetworkUtils.isNetworkAvailable(activity)
				&& !DeviceStateChecker.isRestricted(activity)) {
			String time = DateUtils.formatDate(new Date());
			String sign = PageExtra.getUserId() + time + AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(sign);

			// Built as a plain HashMap rather than through RequestParams.create, unlike the card
			// requests.
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", time);
			params.put("uid", PageExtra.getUserId());// 用户ID
			// Ordered books are asked for the class currently stored in AppSettings, with an empty
			// smallClassIDs.
			params.put("classIDs", AppSettings.getInstance().getCurrentClassId());
			params.put("smallClassIDs", "");
			params.put("phoneType", "1");// 手机的系统分类
			String requestUrl = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getUserOrderBook.shtm", params);
			// 请求网络
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new OrderBookRequest(requestUrl, bookListListener,
							bookListErrorListener));
		} else {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/** 请求保存下载书信息 */
	final void downloadEbook(String ebookID) {
		Logger.info("BookCardValidateActivity", "下载图书卡id:"+ebookID);
		if (NetworkUtils.isNetworkAvailable(activity)&& !DeviceStateChecker.isRestricted(activity)) {
			String uid = PageExtra.getUserId();
			String time = DateUtils.formatDate(new Date());
			// The single ebookID is both signed and sent as "ebookIDs".
			String sign = uid + ebookID + time
					+ AppConfig.getPersonalKey();
			String pkey = SignUtils.sign(sign);
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", time);
			params.put("uid", uid);
			params.put("ebookIDs", ebookID);
			String requestUrl = HttpUtils.buildUrl(AppConfig.getApiUrl() + "/newApi/bookshop/getdownEbookURL.shtm", params);
			// 请求网络
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new EbookUrlRequest(requestUrl, ebookListListener,
							ebookListErrorListener));
		} else {
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window; the activity is
		// then removed from the app's activity manager and pending handler callbacks are dropped.
		dismissProgressDialog();
		((BaseApplication )getApplication()).getActivityManager().removeActivity(this);
		handler.removeCallbacksAndMessages(null);
	};

}
