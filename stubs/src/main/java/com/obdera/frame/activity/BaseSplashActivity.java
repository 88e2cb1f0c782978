// Stand-in for the maker's framework: the splash screen template.
package com.obdera.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs the hooks in onCreate, then the startup task off the UI thread. Once the task has
 * finished and splashDelay ms have passed, checkStorageAndStart() and onSplashFinish() run on
 * the UI thread.
 */
public abstract class BaseSplashActivity extends Activity {

	public static int splashDelay = 2000;

	protected Context context;

	private Runnable startupTask;
	private final Handler splashHandler = new Handler(Looper.getMainLooper());
	private boolean destroyed;

	private final Runnable finishSplash = new Runnable() {
		@Override
		public void run() {
			if (destroyed) {
				return;
			}
			checkStorageAndStart();
			onSplashFinish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		BaseApplication.getInstance().getActivityManager().addActivity(this);
		onPreInit();
		setLayout();
		initSplashView();
		initData();
		findSplashViews();
		onBindListener();
		bindSplashListeners();
		fillSplashViews();
		onAfterInit();

		final long finishAt = SystemClock.uptimeMillis() + splashDelay;
		final Runnable task = startupTask;
		if (task == null) {
			splashHandler.postAtTime(finishSplash, finishAt);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.run();
				splashHandler.postAtTime(finishSplash, finishAt);
			}
		}, "splash-startup").start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		splashHandler.removeCallbacks(finishSplash);
		super.onDestroy();
	}

	/** The task to run off the UI thread while the splash shows. */
	protected void setStartupTask(Runnable task) {
		startupTask = task;
	}

	protected void onPreInit() {
	}

	protected void setLayout() {
	}

	protected void initSplashView() {
	}

	protected void initData() {
	}

	protected void findSplashViews() {
	}

	protected void onBindListener() {
	}

	protected void bindSplashListeners() {
	}

	protected void fillSplashViews() {
	}

	protected void onAfterInit() {
	}

	protected void checkStorageAndStart() {
	}

	protected void onSplashFinish() {
	}
}
