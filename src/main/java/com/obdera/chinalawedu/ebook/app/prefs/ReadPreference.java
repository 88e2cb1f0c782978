/*
 * Stores reading settings in the private read_settings SharedPreferences file through one lazily
 * created instance. These cover whether to show the guide, night mode, background index and
 * brightness. Each setter commits synchronously.
 */
package com.obdera.chinalawedu.ebook.app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 阅读设置：引导页、夜间模式、背景、亮度
 */
public class ReadPreference {

	private static ReadPreference instance;

	private final SharedPreferences prefs;

	private ReadPreference(Context context) {
		prefs = context.getSharedPreferences("read_settings", Context.MODE_PRIVATE);
	}

	public static synchronized ReadPreference getInstance() {
		if (instance == null) {
			instance = new ReadPreference(BaseApplication.getInstance());
		}
		return instance;
	}

	public boolean isShowGuide() {
		// Defaults to true, so the guide shows until false is stored.
		return prefs.getBoolean("showGuide", true);
	}

	public void setShowGuide(boolean show) {
		prefs.edit().putBoolean("showGuide", show).commit();
	}

	public boolean isNightMode() {
		return prefs.getBoolean("nightMode", false);
	}

	public void setNightMode(boolean night) {
		prefs.edit().putBoolean("nightMode", night).commit();
	}

	/**
	 * ReadTheme中的背景下标
	 */
	public int getBackgroundIndex() {
		// 0 when never set, the first background.
		return prefs.getInt("backgroundIndex", 0);
	}

	public void setBackgroundIndex(int index) {
		prefs.edit().putInt("backgroundIndex", index).commit();
	}

	/**
	 * 阅读亮度0-255，-1为跟随系统
	 */
	public int getBrightness() {
		// -1 when never set, the follow-the-system value.
		return prefs.getInt("brightness", -1);
	}

	public void setBrightness(int brightness) {
		prefs.edit().putInt("brightness", brightness).commit();
	}
}
