/*
 * Signs a user in, online through a Volley request or offline against accounts kept in the local
 * user store, and then decides which screen follows. A login click copies both fields into the
 * username and password fields, rejects empty input, and picks the online path when a network is
 * available, otherwise the offline one. Each Volley listener and the handler is built with this
 * activity and works on its shared fields. showLoadingState and hideLoadingState swap the form for
 * a spinning progress panel while a request runs. The intent extras read in initData steer
 * navigateAfterLogin.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.entity.UserAccount;
import com.obdera.chinalawedu.ebook.jpush.util.JPushCounter;
import com.obdera.chinalawedu.ebook.shelf.entity.ShelfBook;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.request.OrderBookRequest;
import com.obdera.chinalawedu.ebook.shelf.ui.MainActivity;
import com.obdera.chinalawedu.ebook.shopping.ui.OrderActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.UserLoginRequest;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用户登录页面
 * 
 */
@SuppressWarnings("rawtypes")
public class LoginActivity extends AppBaseActivity implements View.OnFocusChangeListener {

	/**
	 * Book selection from the "selectBooks" extra; navigateAfterLogin forwards it to the order
	 * screen only when it is non-empty and not yet purchased.
	 */
	private String selectedBooks = null;
	private ShelfBookChecker bookManager;

	@Override
	protected void initLayout() {
		setContentView(R.layout.setting_login_layout);
	}

	/**
	 * Prefills only the username of the account the store reports as last used; with no such
	 * account the field stays empty. The password is decrypted onto the account object but never
	 * shown, and a decryption failure is only printed, so the username is still filled.
	 */
	public void fillSavedAccount() {
		titleView.setText(R.string.login);
		String lastUserId = userStore.getLastUserId();
		UserAccount account = userStore.findAccount(lastUserId);
		if (account != null) {
			try {
				account.setPassword(CryptoUtils.decrypt(AppConstants.PASSWORD_KEY, account.getPassword()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.usernameEdit.setText(account.getUsername());
			this.usernameEdit.requestFocus();
		}
	}

	/**
	 * 处理返回、注册和登录的点击
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Back finishes with a slide transition; the header's right link opens registration; the
		// login button starts a login and then hides the keyboard. Every click, handled or not, is
		// also passed on to the base class.
		switch (v.getId()) {
		case R.id.head_left:
			LoginActivity.this.finish();
			LoginActivity.this.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			break;
		case R.id.head_right:
			intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			LoginActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// Finishing right after starting registration keeps this screen off the back stack, so
			// Back from registration does not return here.
			LoginActivity.this.finish();
			break;
		case R.id.login_btn:
			attemptLogin();
			hideKeyboard(v.getWindowToken());
			break;
		}
		super.onClick(v);
	}

	/**
	 * Snapshots of the two fields taken at each attempt; the offline check, the login request and
	 * saveAccount all read these copies rather than the views.
	 */
	String username;
	private String password;

	private void attemptLogin() {

		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();

		// Validation stops at the first empty field, so with both fields empty only the username
		// tip appears and nothing is sent.
		if (!HttpUtils.isNotEmpty(username)) {
			TipHelper.showTip(activity, R.drawable.tips_error, R.string.please_input_username);
		} else if (!HttpUtils.isNotEmpty(password)) {
			TipHelper.showTip(activity, R.drawable.tips_error, R.string.please_input_psw);
		} else {
			if (NetworkUtils.isNetworkAvailable(activity)) {
				loginOnline();
			} else {
				// 如果没有网络就使用本地登录
				loginOffline();
			}
		}
	}

	/**
	 * Walks the stored accounts in order and stops at the first whose username and decrypted
	 * password both equal the input. An account whose password fails to decrypt is compared
	 * against an empty string, which cannot match because attemptLogin already rejects an empty
	 * password. A null list is treated as having no stored accounts and shows the warning that an
	 * online login is needed.
	 */
	private void loginOffline() {
		String decryptPassword = "";
		boolean isSameUser = false;
		UserAccount account = null;
		List<UserAccount> accounts = this.userStore.getAllAccounts();
		if (accounts != null) {
			Iterator<UserAccount> it = accounts.iterator();
			while (it.hasNext()) {
				account = it.next();
				try {
					decryptPassword = CryptoUtils.decrypt(AppConstants.PASSWORD_KEY, account.getPassword());
				} catch (Exception e) {
					e.printStackTrace();
					decryptPassword = "";
				}
				if (account.getUsername().equals(username) && decryptPassword.equals(password)) {
					isSameUser = true;
					break;
				}
			}
			// account still refers to the matched entry because the loop breaks right after the
			// match; without a match it holds the last account checked, which goes unused.
			if (isSameUser) {
				TipHelper.showTip(activity, R.drawable.tips_smile, R.string.login_success);
				PageExtra.setUserId(account.getUserId());
				// Offline there is no server profile, so the typed username fills both the phone
				// and the name.
				PageExtra.setUserPhone(username);
				PageExtra.setUserName(username);
				PageExtra.setAutoLogin(true);
				JPushCounter.setPushEnabled(context, true);
				closeLoginScreen();
			} else {
				TipHelper.showTip(activity, R.drawable.tips_error, R.string.login_error);
			}
		} else {
			hideLoadingState();
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
		}
	}

	/**
	 * Stores the typed password, encrypted, under the session user id: when that id already exists
	 * only the password is replaced, otherwise a new record with the username is added, and in
	 * both cases the login time is stamped. The session user id must be set first, since every
	 * store call is keyed on it. An empty password or an encryption failure stores an empty
	 * string.
	 */
	final void saveAccount() {
		boolean isExist = this.userStore.hasAccount(PageExtra.getUserId());
		String encryptPassword = "";
		if (HttpUtils.isNotEmpty(password)) {
			try {
				encryptPassword = CryptoUtils.encrypt(AppConstants.PASSWORD_KEY, this.password);
			} catch (Exception e) {
				e.printStackTrace();
				encryptPassword = "";
			}
		}
		if (isExist) {
			this.userStore.updatePassword(PageExtra.getUserId(), encryptPassword);
		} else {
			this.userStore.saveAccount(PageExtra.getUserId(), username, encryptPassword);
		}

		this.userStore.updateLoginTime(PageExtra.getUserId(), DateUtils.formatDate(new Date()));
	}

	private void closeLoginScreen() {
		LoginActivity.this.finish();
	}

	EditText usernameEdit;
	EditText passwordEdit;

	@Override
	protected void findViews() {
		loginButton = (Button) findViewById(R.id.login_btn);
		usernameEdit = (EditText) findViewById(R.id.userNameEditText);
		passwordEdit = (EditText) findViewById(R.id.userPswEditText);
		backButton = (Button) findViewById(R.id.head_left);
		titleView = (TextView) findViewById(R.id.head_title);
		registerLink = (TextView) findViewById(R.id.head_right);
		// 登录时的账号图标
		usernameIcon = (ImageView) findViewById(R.id.usernameicon);
		// 登录时的密码图标
		passwordIcon = (ImageView) findViewById(R.id.passwdicon);

		progressLayout = (LinearLayout) findViewById(R.id.login_progress);
		loginLayout = (ScrollView) findViewById(R.id.login_layout);
		loadingText = ((TextView) findViewById(R.id.tv_loading_text));
		loadingIcon = ((ImageView) findViewById(R.id.iv_loading));
	}

	@Override
	protected void bindListeners() {
		loginButton.setOnClickListener(activity);
		backButton.setOnClickListener(activity);
		registerLink.setOnClickListener(activity);

		usernameEdit.setOnFocusChangeListener(activity);
		passwordEdit.setOnFocusChangeListener(activity);

		usernameEdit.addTextChangedListener(new UsernameTextWatcher(this));
		passwordEdit.addTextChangedListener(new PasswordTextWatcher(this));

		usernameIcon.setOnClickListener(new LoginUsernameIconListener(this));
		passwordIcon.setOnClickListener(new LoginPasswordIconListener(this));

	}

	@Override
	protected void loadData() {
		fillSavedAccount();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and leaves with the same transition as the header back button; any
		// other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoginActivity.this.finish();
			LoginActivity.this.overridePendingTransition(R.anim.activity_anim, R.anim.activity_right_in);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void hideKeyboard(IBinder token) {
		// A null token, as given by a view that is not attached to a window, leaves the keyboard
		// alone.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private Class targetClass;
	/**
	 * Caller tag and target tab from the intent extras; navigateAfterLogin compares the tag with
	 * two exact names, and a targetIndex of 0 means no tab was given.
	 */
	private String activityTag = null;
	private int targetIndex;

	/**
	 * From "LeadMajorActivity", the main screen opens only if the user already has ordered books;
	 * from "BookShelfLeftFragment" with a non-zero targetIndex, it opens with that index as
	 * "target_name". Any other case, including LeadMajorActivity with no ordered books, reaches
	 * the selection check. This activity finishes afterwards in every case, so with no match the
	 * user returns to the previous screen.
	 */
	final void navigateAfterLogin() {
		if (activityTag != null && ("LeadMajorActivity".equals(activityTag)) && bookManager.hasOrderedBooks(PageExtra.getUserId())) {
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
		} else if (activityTag != null && targetIndex != 0 && "BookShelfLeftFragment".equals(activityTag)) {
			Intent intentLeft = new Intent(activity, MainActivity.class);
			intentLeft.putExtra("target_name", targetIndex);
			activity.startActivity(intentLeft);
		} else {
			if (HttpUtils.isNotEmpty(selectedBooks) && !bookManager.isBookPurchased(PageExtra.getUserId(), selectedBooks)) {
				Intent intent = new Intent(activity, OrderActivity.class);
				intent.putExtra("selectBooks", selectedBooks);
				activity.startActivity(intent);
			}
		}
		finish();
	}

	/**
	 * onDestroy clears every message still queued on this handler, so none is delivered after the
	 * activity is gone.
	 */
	Handler handler = new LoginHandler(this);
	// 登录成功后的回调
	com.android.volley.Response.Listener<ContentValues> loginSuccessListener = new LoginSuccessListener(this);
	// 登录失败的回调
	com.android.volley.Response.ErrorListener loginErrorListener = new LoginErrorListener(this);

	/**
	 * 联网请求登录
	 */
	private void loginOnline() {
		showLoadingState();
		// Connectivity is checked again here, together with the device restriction check, and the
		// loading view is undone before the warning so the form becomes usable again.
		if (!NetworkUtils.isNetworkAvailable(activity) || DeviceStateChecker.isRestricted(activity)) {
			hideLoadingState();
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
			return;
		} else {
			// The raw username and password go into the request; its result arrives on
			// loginSuccessListener or loginErrorListener.
			BaseApplication.getInstance().getRequestQueue().add(new UserLoginRequest(context, username, password, loginErrorListener, loginSuccessListener));
		}
	}

	/**
	 * Fetches the user's ordered books. pkey signs the user id, the formatted current time and the
	 * personal key joined in that order. The same time string is also sent as "time". The result
	 * goes to orderSuccessListener or orderErrorListener; without a network, or under the device
	 * restriction, it hides the loading view and shows a warning.
	 */
	final void loadUserOrderBooks() {

		if (NetworkUtils.isNetworkAvailable(activity) && !DeviceStateChecker.isRestricted(activity)) {
			// Formatted once so the signed value and the "time" parameter always carry the same
			// timestamp.
			String ctimes = DateUtils.formatDate(new Date());

			String pkey = SignUtils.sign(PageExtra.getUserId() + ctimes + AppConfig.getPersonalKey());
			Map<String, String> params = new HashMap<String, String>();
			params.put("pkey", pkey);
			params.put("time", ctimes);
			params.put("uid", PageExtra.getUserId());
			params.put("classIDs", AppSettings.getInstance().getClassIds());
			params.put("smallClassIDs", "");
			params.put("phoneType", "1");
			String finalUrl = AppConfig.getApiUrl() + "/newApi/bookshop/getUserOrderBook.shtm";
			// 拼接请求url
			finalUrl = HttpUtils.buildUrl(finalUrl, params);

			// 获取所有已购的数据
			OrderBookRequest orderBookRequest = new OrderBookRequest(finalUrl, orderSuccessListener, orderErrorListener);
			BaseApplication.getInstance().getRequestQueue().add(orderBookRequest);
		} else {
			hideLoadingState();
			TipHelper.showTip(activity, R.drawable.tips_warning, R.string.please_online_fault);
		}

	}

	com.android.volley.Response.Listener<List<ShelfBook>> orderSuccessListener = new OrderSuccessListener(this);
	com.android.volley.Response.ErrorListener orderErrorListener = new OrderErrorListener(this);

	LoginActivity activity;
	ImageView usernameIcon;
	ImageView passwordIcon;

	@Override
	protected void initData() {

		// activity must be set before bindListeners and the listeners use it, since clicks, focus
		// and tips all go through it.
		activity = LoginActivity.this;

		userStore = new LocalUserStore(activity);
		this.bookManager = new ShelfBookChecker(activity);
		this.selectedBooks = getIntent().getStringExtra("selectBooks");
		this.activityTag = getIntent().getStringExtra("activityTag");
		this.targetClass = (Class) getIntent().getSerializableExtra("classStr");
		
		// Defaults to 0 when the extra is missing, which navigateAfterLogin treats as no target
		// tab.
		targetIndex = getIntent().getIntExtra("target_name", 0);
		// The logged-in flag is raised as soon as this screen is set up, before any attempt has
		// succeeded.
		PageExtra.setLoggedIn(true);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// A field's icon shows only while that field has focus and holds text; losing focus or
		// becoming empty hides it. INVISIBLE keeps the icon's layout space, so the field does not
		// shift when it toggles.
		switch (v.getId()) {
		case R.id.userNameEditText:
			if (hasFocus) {
				String text = usernameEdit.getText().toString();
				if (text == null || text.length() <= 0) {
					if (usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!usernameIcon.isShown()) {
						usernameIcon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (usernameIcon.isShown()) {
					usernameIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.userPswEditText:
			if (hasFocus) {
				String text = passwordEdit.getText().toString();
				if (text == null || text.length() <= 0) {
					if (passwordIcon.isShown()) {
						passwordIcon.setVisibility(View.INVISIBLE);
					}
				} else {
					if (!passwordIcon.isShown()) {
						passwordIcon.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (passwordIcon.isShown()) {
					passwordIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		default:
			break;
		}

	}

	// 本地登录信息
	private LocalUserStore userStore;
	private Button loginButton;
	private Button backButton;
	private TextView titleView;
	private TextView registerLink;

	private LinearLayout progressLayout;
	private ScrollView loginLayout;
	private TextView loadingText;
	private ImageView loadingIcon;

	/**
	 * Spins the loading icon about its own center, one full turn per second at constant speed,
	 * repeating until hideLoadingState clears the animation.
	 */
	private void showLoadingState() {
		progressLayout.setVisibility(View.VISIBLE);
		loginLayout.setVisibility(View.GONE);
		loadingText.setText("正在登录，请稍候...");
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		// 设置是否动画循环
		anim.setRepeatCount(Integer.MAX_VALUE);
		loadingIcon.startAnimation(anim);
	}

	final void hideLoadingState() {
		loginLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		// Without clearAnimation the icon would keep rotating inside the hidden panel.
		loadingIcon.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message for this handler.
		handler.removeCallbacksAndMessages(null);
	}
}
