/*
 * Reports whether the system's Data Saver restricts background data for this app, using
 * ConnectivityManager's restrict-background status; isRestricted is an alias.
 */
package com.obdera.chinalawedu.ebook.app.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * 网络使用受限检查（系统开启了省流量模式时不发请求）
 */
public class DeviceStateChecker {

	public static boolean isNetworkRestricted(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only ENABLED counts, so WHITELISTED and DISABLED both return false.
		return manager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
	}

	public static boolean isRestricted(Context context) {
		return isNetworkRestricted(context);
	}
}
