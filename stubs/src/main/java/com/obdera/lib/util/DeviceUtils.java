// Stand-in for the maker's utility library: device and app identifiers.
package com.obdera.lib.util;

import android.content.Context;
import android.provider.Settings;

import com.obdera.frame.config.ConfigManager;

public class DeviceUtils {

	/** ANDROID_ID, or "" when there is none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The config property appkey, or the package name when the config has none. */
	public static String getAppKey(Context context) {
		String key = ConfigManager.getInstance().getProperties().getProperty("appkey");
		return HttpUtils.isEmpty(key) ? context.getPackageName() : key;
	}

	/** The package name: stable for the app, so it can key the stored password. */
	public static String getAppId(Context context) {
		return context.getPackageName();
	}
}
