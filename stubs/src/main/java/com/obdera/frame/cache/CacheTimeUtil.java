// Stand-in for the maker's framework: the time a cached server answer was last fetched.
package com.obdera.frame.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

public class CacheTimeUtil {

	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	/** True when no time is stored for key, or the stored time is more than days old. */
	public static boolean isExpired(int days, String key) {
		long saved = prefs().getLong(key, 0);
		return saved == 0 || System.currentTimeMillis() - saved > days * DAY_MS;
	}

	/** Records now as the fetch time of key. */
	public static void save(String key) {
		prefs().edit().putLong(key, System.currentTimeMillis()).commit();
	}

	private static SharedPreferences prefs() {
		return BaseApplication.getInstance().getSharedPreferences("cache_time", Context.MODE_PRIVATE);
	}
}
