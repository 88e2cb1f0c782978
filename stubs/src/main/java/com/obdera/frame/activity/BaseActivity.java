// Stand-in for the maker's framework: the activity template with its fixed hook order.
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Calls every hook a subclass may override, in one fixed phase order, inside onCreate.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** Called from onDestroy, before the activity itself is destroyed. */
	public interface OnDestroyListener {
		void onDestroy();
	}

	protected Context context;
	protected Activity activity;
	protected Activity currentActivity;
	protected String TAG;
	protected OnDestroyListener destroyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = activity = currentActivity = this;
		TAG = getClass().getSimpleName();
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		// 0 arguments
		readArguments();
		loadIntentData();
		// 1 layout
		setContentLayout();
		initLayout();
		initContentView();
		setLayout();
		setupLayout();
		init();
		// 2 data
		prepareData();
		initData();
		// 3 handlers
		initHandler();
		initCallbacks();
		// 4 views
		findViews();
		initViews();
		// 5 listeners
		bindViewListeners();
		bindListeners();
		initListeners();
		setListeners();
		// 6 fill / start
		fillViews();
		initContent();
		loadData();
		initOther();
		initActions();
		startLoading();
		setupTimeWatch();
		afterInit();
		onReady();
	}

	@Override
	protected void onDestroy() {
		releaseResources();
		release();
		if (destroyListener != null) {
			destroyListener.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	protected void readArguments() {
	}

	protected void loadIntentData() {
	}

	protected void setContentLayout() {
	}

	protected void initLayout() {
	}

	protected void initContentView() {
	}

	protected void setLayout() {
	}

	protected void setupLayout() {
	}

	protected void init() {
	}

	protected void prepareData() {
	}

	protected void initData() {
	}

	protected void initHandler() {
	}

	protected void initCallbacks() {
	}

	protected void findViews() {
	}

	protected void initViews() {
	}

	protected void bindViewListeners() {
	}

	protected void bindListeners() {
	}

	protected void initListeners() {
	}

	protected void setListeners() {
	}

	protected void fillViews() {
	}

	protected void initContent() {
	}

	protected void loadData() {
	}

	protected void initOther() {
	}

	protected void initActions() {
	}

	protected void startLoading() {
	}

	protected void setupTimeWatch() {
	}

	protected void afterInit() {
	}

	protected void onReady() {
	}

	protected void releaseResources() {
	}

	protected void release() {
	}
}
