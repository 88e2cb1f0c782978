/*
 * Runs the registration screen. validateInput copies the four trimmed form fields into fields and
 * checks them in order, then submitRegister shows a spinning overlay in place of the form and
 * queues a RegisterRequest on the shared Volley queue. Focus changes show or hide each field's
 * icon, and leaving a non-empty username field queues a username check. The listener objects are
 * all given this activity. submitLogin, loginWithSid, saveUserInfo, hideLoading and closePage are
 * package-visible and are not called anywhere in this class. initData must run before
 * bindListeners, because it sets the activity field that bindListeners registers as the click and
 * focus listener.
 */
package com.obdera.chinalawedu.ebook.app.ui;

import android.content.ContentValues;
import android.content.Context;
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

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.config.AppConstants;
import com.obdera.chinalawedu.ebook.app.data.LocalUserStore;
import com.obdera.chinalawedu.ebook.app.request.LoginRequest;
import com.obdera.chinalawedu.ebook.app.util.AppConfig;
import com.obdera.chinalawedu.ebook.app.util.DeviceStateChecker;
import com.obdera.chinalawedu.ebook.app.util.TipHelper;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.app.CheckUsernameRequest;
import com.obdera.frame.app.RegisterRequest;
import com.obdera.frame.app.UserLoginRequest;
import com.obdera.lib.crypto.CryptoUtils;
import com.obdera.lib.crypto.SignUtils;
import com.obdera.lib.util.DateUtils;
import com.obdera.lib.util.HttpUtils;
import com.obdera.lib.util.NetworkUtils;
import com.obdera.lib.util.PhoneUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册页面
 */
public class RegisterActivity extends AppBaseActivity implements
		View.OnFocusChangeListener {

	private Button headLeftButton;
	private TextView headTitle;

	EditText usernameEdit, passwordEdit, trueNameEdit, phoneEdit;
	private Button registerButton;
	/**
	 * Set in initData and used as the Context and listener everywhere else, so it is null until
	 * initData has run.
	 */
	RegisterActivity activity;
	/**
	 * These four hold the trimmed values from the last validateInput call. submitLogin and
	 * saveUserInfo reuse them, so their results depend on validateInput having run first.
	 */
	String username;
	private String password;
	private String trueName;
	private String phone;
	private LocalUserStore userInfoStore;

	ImageView nameIcon, passwordIcon, trueNameIcon, phoneIcon;// 输入框后面的对号图标

	private LinearLayout progressLayout;
	private ScrollView formLayout;
	private TextView loadingText;
	private ImageView loadingIcon;

	boolean usernameTaken = false;
	/**
	 * 注册监听的类
	 */
	Listener<ContentValues> registerListener = new RegisterSuccessListener(
			this);
	/**
	 * All listener fields are built during field initialization with this instance, so they exist
	 * before any lifecycle method runs. The register pair goes to RegisterRequest, the login pair
	 * to UserLoginRequest, and the check pair to CheckUsernameRequest.
	 */
	ErrorListener registerErrorListener = new RegisterErrorListener(this);

	Listener<ContentValues> loginListener = new RegisterLoginSuccessListener(this);
	ErrorListener loginErrorListener = new RegisterLoginErrorListener(this);

	ErrorListener checkErrorListener = new CheckErrorListener(this);

	Listener<String> checkListener = new CheckSuccessListener(this);

	// 设置注册标题
	public void showRegisterTitle() {
		headTitle.setText(R.string.register);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			// Called right after finish so that this pair of animations plays as the screen
			// leaves. onKeyDown uses the same pair for the back key.
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			break;
		case R.id.register_btn:
			// Validation may move focus to the field that failed, and the keyboard is hidden only
			// afterwards, using the clicked button's window token.
			validateInput();
			hideKeyboard(v.getWindowToken());// 收起键盘
			break;
		}
		// This runs for every click, including the two handled above, so the base class still sees
		// them.
		super.onClick(v);
	}

	/**
	 * Stops at the first failing check: empty username, username pattern, empty password, then
	 * password length. The phone is only checked when it is non-empty. The true name is never
	 * checked. Only when every check passes is submitRegister called.
	 */
	private void validateInput() {
		username = usernameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		trueName = trueNameEdit.getText().toString().trim();
		phone = phoneEdit.getText().toString().trim();
		if (!HttpUtils.isNotEmpty(username)) {
			usernameEdit.requestFocus();
			// 显示错误提示
			TipHelper.showTip(activity, R.drawable.tips_error,
					R.string.please_input_username);
		} else if (!HttpUtils.isValidUsername(username)) {
			usernameEdit.requestFocus();
			TipHelper.showTip(activity, R.drawable.tips_error,
					R.string.username_not_pattern);
		} else if (!HttpUtils.isNotEmpty(password)) {
			passwordEdit.requestFocus();
			TipHelper.showTip(activity, R.drawable.tips_error,
					R.string.please_input_psw);
		} else if (password.length() < 6 || password.length() > 15) {
			// Reached when the trimmed password has fewer than 6 or more than 15 characters. For
			// example, "abc12" (5 characters) lands here, while "abc123" (6) and any 15-character
			// password pass.
			passwordEdit.requestFocus();
			TipHelper.showTip(activity, R.drawable.tips_error,
					R.string.passward_not_pattern);
		} else {
			// 验证手机号为非空情况下的格式
			if (HttpUtils.isNotEmpty(phone) && !PhoneUtils.isPhoneNumber(phone)) {
				// Only a non-empty phone that PhoneUtils rejects lands here. An empty phone is
				// allowed and is sent to the server as an empty string.
				phoneEdit.requestFocus();
				TipHelper.showTip(activity, R.drawable.tips_error,
						R.string.input_error_phone);
			} else {
				submitRegister();
			}
		}
	}

	/**
	 * The overlay is shown before any check. Each early exit calls hideLoading, while the queued
	 * path leaves the overlay up.
	 */
	private void submitRegister() {
		// 进入读取状态
		showLoading(getString(R.string.being_register));
		// There are two gates, no connection and DeviceStateChecker.isRestricted. Both end the
		// same way, by restoring the form and showing the offline tip.
		if (NetworkUtils.isConnected(activity)) {
			// 网络连接异常
			if (DeviceStateChecker.isRestricted(activity)) {
				hideLoading();
				TipHelper.showTip(activity, R.drawable.tips_warning,
						R.string.please_online_fault);
				return;
			}
			// 注册
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new RegisterRequest(context, username, password,
							trueName, phone, registerErrorListener, registerListener));
		} else {
			hideLoading();
			// 网络连接异常
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * Uses the same gates and overlay handling as submitRegister, but sends the username and
	 * password captured by the last validateInput as a UserLoginRequest.
	 */
	final void submitLogin() {
		showLoading(getString(R.string.being_login));
		if (NetworkUtils.isConnected(activity)) {
			// 网络连接异常
			if (DeviceStateChecker.isRestricted(activity)) {
				hideLoading();
				TipHelper.showTip(activity, R.drawable.tips_warning,
						R.string.please_online_fault);
				return;
			}
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(new UserLoginRequest(context, username, password, loginErrorListener, loginListener));
		} else {
			hideLoading();
			// 网络连接异常
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * The password is stored encrypted with AppConstants.PASSWORD_KEY. If it is empty or encryption throws,
	 * an empty string is stored instead. An existing user row only gets its password replaced, and
	 * a new row also stores the username. The login time is written in both cases. All of this
	 * relies on PageExtra.getUserId() already identifying the logged-in user.
	 */
	final void saveUserInfo() {
		boolean haveIt = userInfoStore.hasAccount(PageExtra.getUserId());
		String encryptedPsw = "";
		if (HttpUtils.isNotEmpty(password)) {
			try {
				encryptedPsw = CryptoUtils.encrypt(AppConstants.PASSWORD_KEY, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (haveIt) {
			userInfoStore.updatePassword(PageExtra.getUserId(), encryptedPsw);
		} else {
			userInfoStore.saveAccount(PageExtra.getUserId(), username, encryptedPsw);
		}
		// The login time is written after either the update or the insert, keyed by the same user
		// id.
		userInfoStore.updateLoginTime(PageExtra.getUserId(), DateUtils.formatDate(new Date()));
	}

	/**
	 * Unlike the back key and the head_left button, this finishes without overriding the exit
	 * animation.
	 */
	final void closePage() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			activity.overridePendingTransition(R.anim.activity_anim,
					R.anim.activity_right_in);
			// Returning true consumes the back key, so the base class does not handle it as well.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// 收起键盘
	private void hideKeyboard(IBinder windowToken) {
		// A null token means no window is attached, so there is nothing to hide.
		if (windowToken != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(windowToken,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.setting_register_layout);

	}

	@Override
	protected void initData() {
		activity = this;
		// The store is created here and used only by saveUserInfo.
		userInfoStore = new LocalUserStore(activity);
	}

	@Override
	protected void initViews() {
		headLeftButton = (Button) this.findViewById(R.id.head_left);
		headTitle = (TextView) this.findViewById(R.id.head_title);

		usernameEdit = (EditText) this
				.findViewById(R.id.userRegisterNameEditText);
		passwordEdit = (EditText) this.findViewById(R.id.userRegisterPswEditText);
		trueNameEdit = (EditText) this.findViewById(R.id.userTrueNameEditText);
		phoneEdit = (EditText) this.findViewById(R.id.userPhoneEditText);
		registerButton = (Button) this.findViewById(R.id.register_btn);

		nameIcon = (ImageView) this.findViewById(R.id.nameicon);
		passwordIcon = (ImageView) this.findViewById(R.id.passwordicon);
		trueNameIcon = (ImageView) this.findViewById(R.id.truenameicon);
		phoneIcon = (ImageView) this.findViewById(R.id.phoneicon);

		progressLayout = (LinearLayout) this.findViewById(R.id.registe_progress);
		formLayout = (ScrollView) this.findViewById(R.id.registe_layout);

		loadingText = (TextView) this.findViewById(R.id.tv_loading_text);
		loadingIcon = (ImageView) this.findViewById(R.id.iv_loading);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label is chosen again on every resume. If PageExtra.isAutoLogin() is true the button
		// reads "注册", otherwise it reads "注册并登录".
		if (PageExtra.isAutoLogin()) {
			registerButton.setText("注册");
		} else {
			registerButton.setText("注册并登录");
		}
	}

	@Override
	protected void bindListeners() {
		// Passing the activity field instead of this means a null listener would be set if
		// initData had not run first.
		registerButton.setOnClickListener(activity);
		headLeftButton.setOnClickListener(activity);
		usernameEdit.setOnFocusChangeListener(activity);
		passwordEdit.setOnFocusChangeListener(activity);
		trueNameEdit.setOnFocusChangeListener(activity);
		phoneEdit.setOnFocusChangeListener(activity);

		// The icon views are looked up again here before their click listeners are attached below.
		nameIcon = (ImageView) this.findViewById(R.id.nameicon);
		passwordIcon = (ImageView) this.findViewById(R.id.passwordicon);
		trueNameIcon = (ImageView) this.findViewById(R.id.truenameicon);
		phoneIcon = (ImageView) this.findViewById(R.id.phoneicon);

		// Each watcher and each icon click listener is given this activity.
		usernameEdit.addTextChangedListener(new UsernameWatcher(this));
		passwordEdit.addTextChangedListener(new PasswordWatcher(this));
		trueNameEdit.addTextChangedListener(new TrueNameWatcher(this));
		phoneEdit.addTextChangedListener(new PhoneWatcher(this));

		nameIcon.setOnClickListener(new NameIconClickListener(this));
		passwordIcon.setOnClickListener(new PasswordIconClickListener(this));
		trueNameIcon.setOnClickListener(new TrueNameIconClickListener(this));
		phoneIcon.setOnClickListener(new PhoneIconClickListener(this));
	}

	@Override
	protected void loadData() {
		showRegisterTitle();
	}

	/**
	 * 使用sid登录
	 *
	 */
	final void loginWithSid(String sid) {
		// An empty sid returns without touching the overlay or showing a tip.
		if(HttpUtils.isEmpty(sid)){
			return;
		}
		if (NetworkUtils.isConnected(activity)) {
			// 网络连接异常
			if (DeviceStateChecker.isRestricted(activity)) {
				// This method never calls showLoading itself. It only hides the overlay when it
				// cannot send the request.
				hideLoading();
				TipHelper.showTip(activity, R.drawable.tips_warning,
						R.string.please_online_fault);
				return;
			}

			// The same time string is both sent as a parameter and signed. With sid "s1" and time
			// T, pkey is sign("s1" + T + login key), so the sid, time and key must stay in that
			// order.
			String time = DateUtils.formatDate(new Date());
			String pkey = SignUtils.sign(sid + time+ AppConfig.getLoginKey());
			Map<String, String> param = new HashMap<String, String>();
			param.put("time", time);
			param.put("pkey", pkey);
			param.put("sid", sid);
			String url = AppConfig.getApiUrl()+"/newApi/member/loginDisposApi.shtm";
			String urlStr = HttpUtils.buildUrl(url, param);
			// Success and failure go to new SidLoginSuccessListener and SidLoginErrorListener
			// objects created for this call, not to the login listener fields.
			LoginRequest sidLoginRequest = new LoginRequest(urlStr, new SidLoginSuccessListener(this),new SidLoginErrorListener(this));
			BaseApplication
					.getInstance()
					.getRequestQueue()
					.add(sidLoginRequest);
		} else {
			hideLoading();
			// 网络连接异常
			TipHelper.showTip(activity, R.drawable.tips_warning,
					R.string.please_online_fault);
		}
	}

	/**
	 * 焦点切换监听事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On gaining focus, a field's icon is shown if the field has text and hidden if it is
		// empty. On losing focus, the icon is hidden. Only the username field does more: when it
		// loses focus with untrimmed text of length greater than zero, it queues a username check.
		String inputInfo = "";
		switch (v.getId()) {
		case R.id.userRegisterNameEditText:// 判断号码是否存在
			if (hasFocus) {
				inputInfo = usernameEdit.getText().toString();
				if (inputInfo != null && inputInfo.length() > 0) {
					// isShown also takes ancestor visibility into account, and setVisibility is
					// only called when the icon's state has to change.
					if (!nameIcon.isShown()) {
						nameIcon.setVisibility(View.VISIBLE);
					}
					// 用户输入框为非空
				} else {
					if (nameIcon.isShown()) {
						nameIcon.setVisibility(View.INVISIBLE);
					}
					// 用户输入框为空
				}
			} else {
				inputInfo = usernameEdit.getText().toString();
				if (nameIcon.isShown()) {
					nameIcon.setVisibility(View.INVISIBLE);
				}
				// 焦点失去后 进入判断
				if (inputInfo != null && inputInfo.length() > 0) {
					// 输入框显示内容非空
					checkUsernameExists(inputInfo);
				}
			}
			break;

		case R.id.userRegisterPswEditText:
			if (hasFocus) {
				inputInfo = passwordEdit.getText().toString();
				if (inputInfo != null && inputInfo.length() > 0) {
					if (!passwordIcon.isShown()) {
						passwordIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (passwordIcon.isShown()) {
						passwordIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (passwordIcon.isShown()) {
					passwordIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;

		case R.id.userTrueNameEditText:
			if (hasFocus) {
				inputInfo = trueNameEdit.getText().toString();
				if (inputInfo != null && inputInfo.length() > 0) {
					if (!trueNameIcon.isShown()) {
						trueNameIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (trueNameIcon.isShown()) {
						trueNameIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (trueNameIcon.isShown()) {
					trueNameIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case R.id.userPhoneEditText:
			if (hasFocus) {
				inputInfo = phoneEdit.getText().toString();
				if (inputInfo != null && inputInfo.length() > 0) {
					if (!phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.VISIBLE);
					}
				} else {
					if (phoneIcon.isShown()) {
						phoneIcon.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				if (phoneIcon.isShown()) {
					phoneIcon.setVisibility(View.INVISIBLE);
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * The form becomes GONE while the overlay is up, so no field can be edited until hideLoading
	 * runs.
	 */
	private void showLoading(String msg) {
		progressLayout.setVisibility(View.VISIBLE);
		formLayout.setVisibility(View.GONE);
		loadingText.setText(msg);

		// Pivoting at half its own width and height, the icon spins about its own center.
		// That is one turn per second, repeated until hideLoading clears it.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Integer.MAX_VALUE);

		loadingIcon.startAnimation(rotate);
	}

	/**
	 * This undoes showLoading. clearAnimation stops the endless rotation, and calling it when no
	 * overlay is showing just keeps the form visible.
	 */
	final void hideLoading() {
		formLayout.setVisibility(View.VISIBLE);
		progressLayout.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Unlike the other requests, this one is queued with no network check and no overlay. The name
	 * passed in is the untrimmed text from onFocusChange.
	 */
	public void checkUsernameExists(String name) {
		BaseApplication
				.getInstance()
				.getRequestQueue()
				.add(new CheckUsernameRequest(name, checkErrorListener, checkListener));
	}

}
