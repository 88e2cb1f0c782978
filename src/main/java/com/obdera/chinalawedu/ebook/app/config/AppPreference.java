/*
 * Keeps app-level state in the private app_preference SharedPreferences file: the last run's
 * version code and the recommendation list's update time. Access goes through one lazily built
 * instance tied to the application object.
 */
package com.obdera.chinalawedu.ebook.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用状态：上次运行的版本号、推荐列表的更新时间
 */
public class AppPreference {

	private static AppPreference instance;

	private final SharedPreferences prefs;

	private AppPreference(Context context) {
		prefs = context.getSharedPreferences("app_preference", Context.MODE_PRIVATE);
	}

	public static synchronized AppPreference getInstance() {
		if (instance == null) {
			// Built from the application object rather than a caller's context, so the singleton
			// never holds an activity.
			instance = new AppPreference(BaseApplication.getInstance());
		}
		return instance;
	}

	/**
	 * 未保存时为-1，首次运行总会进入引导页
	 */
	public int getVersionCode() {
		return prefs.getInt("versionCode", -1);
	}

	public void setVersionCode(int versionCode) {
		// commit writes synchronously, so the value is on disk when this returns.
		prefs.edit().putInt("versionCode", versionCode).commit();
	}

	public String getPreTime() {
		return prefs.getString("preTime", "");
	}

	public void setPreTime(String preTime) {
		prefs.edit().putString("preTime", preTime).commit();
	}

	/**
	 * 考试用书所属的专业：用户选的考试科目（与AppSettings.getExamCourse同一值）
	 */
	public String getClassId() {
		// Reads AppSettings, not this file, so a change made through setExamCourse shows here at
		// once.
		return AppSettings.getInstance().getExamCourse();
	}
}
