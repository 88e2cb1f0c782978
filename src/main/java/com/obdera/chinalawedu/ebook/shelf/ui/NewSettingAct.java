/*
 * Settings screen built on AppBaseActivity's hooks: initLayout sets the layout, findViews binds
 * the views and creates the FAQ and push stores, setListeners routes the back button and each
 * setting row to onClick, and initData creates the order manager. onCreate registers a content
 * observer on the push history URI that reports through a handler, and onDestroy unregisters it.
 * Each onResume redraws the login button, the auto-collect switch and the unread-message badge.
 * clearAllData wipes downloads, login details, caches, books and purchases, then opens
 * LeadMajorActivity and finishes.
 */
package com.obdera.chinalawedu.ebook.shelf.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinalawedu.ebook.R;
import com.obdera.chinalawedu.ebook.app.download.BookDownloader;
import com.obdera.chinalawedu.ebook.app.entity.PageExtra;
import com.obdera.chinalawedu.ebook.app.config.AppSettings;
import com.obdera.chinalawedu.ebook.app.ui.AboutActivity;
import com.obdera.chinalawedu.ebook.app.ui.AppBaseActivity;
import com.obdera.chinalawedu.ebook.app.ui.FeedbackActivity;
import com.obdera.chinalawedu.ebook.app.ui.LeadMajorActivity;
import com.obdera.chinalawedu.ebook.app.ui.LoginActivity;
import com.obdera.chinalawedu.ebook.app.ui.ModelApplication;
import com.obdera.chinalawedu.ebook.app.ui.RegisterActivity;
import com.obdera.chinalawedu.ebook.exam.ui.PracticeFragment;
import com.obdera.chinalawedu.ebook.faq.cache.FaqCacheCleaner;
import com.obdera.chinalawedu.ebook.faq.service.FaqController;
import com.obdera.chinalawedu.ebook.jpush.JPushHistoryContentProvider;
import com.obdera.chinalawedu.ebook.jpush.MsgActivity;
import com.obdera.chinalawedu.ebook.jpush.util.JPushCounter;
import com.obdera.chinalawedu.ebook.push.dao.PushDao;
import com.obdera.chinalawedu.ebook.read.data.BookLoader;
import com.obdera.chinalawedu.ebook.shelf.service.ShelfBookChecker;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadCallback;
import com.obdera.chinalawedu.ebook.shelf.download.DownloadTaskManager;
import com.obdera.chinalawedu.ebook.shopping.service.OrderManager;
import com.obdera.chinalawedu.ebook.view.dialog.DialogAnimation;
import com.obdera.chinalawedu.ebook.view.dialog.TipDialog;
import com.obdera.frame.jpush.observer.JPushHistoryObserver;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.lib.util.NetworkUtils;

public class NewSettingAct extends AppBaseActivity{
	private JPushHistoryObserver jpushObserver;
	/**
	 * Receives the push history observer's callbacks; it is built with this activity.
	 */
	private Handler handler = new SettingHandler(this);

	// 功能类
	private FaqController questionStore;
	private PushDao pushStore;
	private OrderManager purchaseStore;
	
	// 标题
	View titleBar;
	private Button backButton;
	private TextView titleText;
	
	//设置
	private ImageView autoCollectSwitch;
	private RelativeLayout autoCollectItem;
	private RelativeLayout msgItem;
	private TextView msgCount;
	private TextView feedbackItem;
	private TextView aboutItem;
	private TextView updateItem;
	private Button loginButton;
	private TextView registerItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册jpush监听
		jpushObserver = new JPushHistoryObserver(handler);
		// Registered with descendant notifications on, so changes to URIs below the history URI
		// are reported too.
		getContentResolver().registerContentObserver(JPushHistoryContentProvider.historyUri, true,
				jpushObserver);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both run on every resume, so changes made in the login or message screens show on
		// return.
		refreshSettings();
		refreshMsgCount(); 
	}
	
	@Override
	protected void initData() {
		super.initData();
		purchaseStore = new OrderManager(activity);
	}
	private void refreshSettings() {
		// 如果有用户登录，更改登录按钮样式
		if (PageExtra.isAutoLogin()) {
			loginButton.setText("\u9000\u51fa\u767b\u5f55");
			loginButton.setBackgroundResource(R.drawable.setting_login_out);
			registerItem.setVisibility(View.GONE);
		} else {
			loginButton.setText("\u767b\u5f55");
			loginButton.setBackgroundResource(R.drawable.public_btn_blue_orange_selector);
			registerItem.setVisibility(View.VISIBLE);
		}
		// 设置自动收藏誊抄题
		if (AppSettings.getInstance().isAutoCollect()) {
			autoCollectSwitch.setImageResource(R.drawable.btn_on);
			// The tag mirrors the stored setting; onClick reads it as a Boolean, so it must be set
			// here before the switch can be clicked.
			autoCollectSwitch.setTag(true);
		} else {
			autoCollectSwitch.setImageResource(R.drawable.btn_off);
			autoCollectSwitch.setTag(false);
		}

	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		setContentView(R.layout.new_setting_content);
	}

	@Override
	protected void findViews() {
		super.findViews();
		// questionStore is later used by clearAllData to clear the controller's FAQ cache.
		questionStore = new FaqController(activity);
		pushStore = new PushDao(activity);
		
		titleBar = findViewById(R.id.titlebarTextView);
		backButton = (Button) titleBar.findViewById(R.id.head_left);
		titleText = (TextView) titleBar.findViewById(R.id.head_title);
		
		autoCollectSwitch = (ImageView) findViewById(R.id.is_auto_collect_misq);
		autoCollectItem = (RelativeLayout) findViewById(R.id.is_auto_collect_misq_rl);
		msgItem = (RelativeLayout) findViewById(R.id.msg_rl);
		msgCount = (TextView) findViewById(R.id.msg_count);
		feedbackItem = (TextView) findViewById(R.id.feedback_rl);
		aboutItem = (TextView) findViewById(R.id.about_app_rl);
		updateItem = (TextView) findViewById(R.id.check_update_rl);
		loginButton = (Button) findViewById(R.id.login_state);
		registerItem = (TextView) findViewById(R.id.register_account);
		
		titleText.setText("\u8bbe\u7f6e");
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		backButton.setOnClickListener(this);
		msgItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		updateItem.setOnClickListener(this);
		autoCollectSwitch.setOnClickListener(this);
		autoCollectItem.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerItem.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.msg_rl:
			openMessages();
			break;
		case R.id.is_auto_collect_misq_rl:
		case R.id.is_auto_collect_misq:
			// 点击设置自动收藏誊抄题
			if ((Boolean) autoCollectSwitch.getTag()) {
				autoCollectSwitch.setImageResource(R.drawable.btn_off);
				autoCollectSwitch.setTag(false);
				AppSettings.getInstance().setAutoCollect(false);
			} else {
				autoCollectSwitch.setImageResource(R.drawable.btn_on);
				autoCollectSwitch.setTag(true);
				AppSettings.getInstance().setAutoCollect(true);
			}
			break;
		case R.id.feedback_rl:
			openFeedback();
			break;
		case R.id.about_app_rl:
			openAbout();
			break;
		case R.id.check_update_rl:
			checkUpdate();
			break;
		case R.id.login_state:
			// When logged in, logout needs confirmation through a dialog; otherwise the login
			// screen opens.
			if (PageExtra.isAutoLogin()) {
				showLogoutDialog();
			} else {
				intent = new Intent(activity,
						LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.register_account:
			startActivity(new Intent(activity, RegisterActivity.class));
			break;
		}
	}
	
	@Override
	protected void release() {
		super.release();
	}
	
	private void openMessages() {
		startActivity(new Intent(activity, MsgActivity.class));
		// Sets the enter and exit animations for the activity just started; feedback and about use
		// the same pair.
		activity.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
	}

	private void openFeedback() {
		startActivity(new Intent(activity, FeedbackActivity.class));
		activity.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
	}

	private void openAbout() {
		startActivity(new Intent(activity, AboutActivity.class));
		activity.overridePendingTransition(R.anim.activity_right_out, R.anim.activity_anim);
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// 检查网络连接
		if (!NetworkUtils.isConnected(activity)) {
			// Without a connection the update check is skipped and only a toast is shown.
			Toast.makeText(activity, "\u8bf7\u8054\u7f51\u540e\u518d\u8bd5!", Toast.LENGTH_SHORT).show();
			return;
		}
		// Start and failure listeners are set before check() so they are in place when it reports.
		UpdateChecker update = new UpdateChecker(activity, false);
		update.setOnStartListener(new UpdateStartListener(this));
		update.setOnFailListener(new UpdateFailListener(this));
		update.check();
	}

	/** 退出登录确认对话框 */
	protected void showLogoutDialog() {
		// The left button runs LogoutConfirmListener and the right runs LogoutCancelListener;
		// touches outside the dialog do not dismiss it.
		TipDialog.getInstance(this).withBackground(R.drawable.dialog_bg).withTitle("\u9000\u51fa\u63d0\u793a")
				.withTitleColor(Color.BLACK).withMessage("\u9000\u51fa\u540e\u5c06\u4f1a\u6e05\u9664\u5df2\u4e0b\u8f7d\u4e66\u7c4d\uff0c\u662f\u5426\u786e\u5b9a\u9000\u51fa\uff1f").withDividerColor("#50A0B8")
				.withIcon(getResources().getDrawable(R.drawable.notify_dialog))
				.setCancelableOnTouchOutside(false).withDuration(500).withAnimation(DialogAnimation.SlideBottom).withLeftButtonText("\u786e\u5b9a")
				.withRightButtonText("\u53d6\u6d88").setLeftButtonClick(new LogoutConfirmListener(this))
				.setRightButtonClick(new LogoutCancelListener(this)).show();
	}

	/**
	 * 刷新消息条数
	 */
	final void refreshMsgCount() {
		// A count of zero or below hides the badge; a positive count is shown as its number.
		int count = JPushCounter.getUnreadCount(activity);
		if (count > 0) {
			msgCount.setVisibility(View.VISIBLE);
			msgCount.setText(String.valueOf(count));
		} else {
			msgCount.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against an observer that was never created.
		if (jpushObserver != null) {
			getContentResolver().unregisterContentObserver(jpushObserver);
		}
	}
	
	
	/**
	 * 清除数据
	 */
	public void clearAllData() {
		// 清除数据
		DownloadCallback callback = new DownloadCallback(activity);
		// Downloads are stopped first so no task keeps writing while records and files are
		// removed.
		DownloadTaskManager manager = DownloadTaskManager.getInstance(
				activity, callback);
		manager.stopAll();

		// 删除下载记录
		String uid = AppSettings.getInstance().getUserId();
		// Download records are deleted only when a user id is stored.
		if (!TextUtils.isEmpty(uid)) {
			BookDownloader.getInstance().deleteRecords(uid, activity);
		}
		Intent intent = new Intent();
		// 通知清除正在下载的文件
		intent.setAction("cleanFileDownloader");
		sendBroadcast(intent);

		// With auto-login off, PageExtra.isAutoLogin reads false, which refreshSettings uses to
		// show the logged-out button.
		PageExtra.setAutoLogin(false);
		// 清除登录信息
		PageExtra.setUserName("");
		PageExtra.setUserId("");
		PageExtra.setUserPhone("");

		FaqCacheCleaner.clean(activity.getApplicationContext());

		// Besides the cleaner's pass over the application context, the controller created in
		// findViews clears its own cache.
		questionStore.clearCache();
		// 清除书籍列表数据
		BookLoader bookLoader = new BookLoader();
		bookLoader.clearBookList();
		bookLoader.clearBookCache();
		// 清除用户已下载的书籍
		ShelfBookChecker checker = new ShelfBookChecker(
				activity);
		checker.deleteBooks();
		// 清除书包服务器设置
		AppSettings.getInstance().setBookPackage("");
		AppSettings.getInstance().setExamCourse("");
		// 通知练习页面重新加载
		PracticeFragment.needReload = true;
		// 清除已购买的书籍
		purchaseStore.clearPurchased();
		JPushCounter.setPushEnabled(activity,false);
		((ModelApplication) getApplication()).getActivityManager().clear();
		// 转向专业选择界面
		Intent i = new Intent();
		// The application's activity manager is cleared before LeadMajorActivity starts, and
		// finish closes this screen last.
		i.setClass(activity, LeadMajorActivity.class);
		startActivity(i);
		finish();
	}
}
