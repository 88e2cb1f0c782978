// Stand-in for the maker's framework: the application base with its request queue and activity stack.
package com.obdera.frame.activity;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BaseApplication extends Application {

	protected static Context context;

	private static BaseApplication instance;

	private RequestQueue requestQueue;
	private ActivityStack activityStack;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = this;
		requestQueue = Volley.newRequestQueue(this);
		activityStack = new ActivityStack();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	public ActivityStack getActivityManager() {
		return activityStack;
	}

	/** Loads the config, then creates the storage folders. Subclasses call it themselves. */
	protected void init() {
		initConfig();
		createSdDirectories();
	}

	protected void initConfig() {
	}

	protected void createSdDirectories() {
	}
}
