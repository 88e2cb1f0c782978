/*
 * Keeps the user's settings in the private app_settings SharedPreferences file behind one lazily
 * created instance. These include the current user id, chosen majors, current shop category, exam
 * course, exam tip date, and several reading and sync switches. Each setter commits synchronously,
 * so a getter called afterwards sees the new value. Missing keys fall back to the getters'
 * defaults: empty strings, true for autoCollect, autoRecord and sync, false for nightMode, and 0
 * for animType.
 */
package com.obdera.chinalawedu.ebook.app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.DateUtils;

import java.util.Date;

/**
 * 用户设置，保存在SharedPreferences中
 */
public class AppSettings {

	private static AppSettings instance;

	private final SharedPreferences prefs;

	private AppSettings(Context context) {
		prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
	}

	/**
	 * synchronized so that two threads calling this first cannot each build their own instance.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			// Uses the application object so the instance never keeps an activity alive.
			instance = new AppSettings(BaseApplication.getInstance());
		}
		return instance;
	}

	public String getUserId() {
		// An empty string means no user id has been saved.
		return prefs.getString("userId", "");
	}

	public void setUserId(String userId) {
		prefs.edit().putString("userId", userId).commit();
	}

	/**
	 * 用户选择的专业
	 */
	public String getClassIds() {
		return prefs.getString("classIds", "");
	}

	public void setClassIds(String classIds) {
		prefs.edit().putString("classIds", classIds).commit();
	}

	/**
	 * 书城当前选中的分类
	 */
	public String getCurrentClassId() {
		return prefs.getString("currentClassId", "");
	}

	public void setCurrentClassId(String classId) {
		prefs.edit().putString("currentClassId", classId).commit();
	}

	/**
	 * 考试科目：书城的一个专业（classID），为空时习题页只是练习
	 */
	public String getExamCourse() {
		return prefs.getString("examCourse", "");
	}

	public void setExamCourse(String classId) {
		prefs.edit().putString("examCourse", classId).commit();
	}

	public String getExamTipDate() {
		return prefs.getString("examTipDate", "");
	}

	/** 存为yyyy-MM-dd，书架与当天的日期比较 */
	public void setExamTipDate(Date date) {
		// Keeps only the first ten characters of DateUtils.formatDate. Two times on the same day
		// therefore store the same string, provided the format begins with the date.
		prefs.edit().putString("examTipDate", DateUtils.formatDate(date).substring(0, 10)).commit();
	}

	public boolean isAutoCollect() {
		// Defaults to true, so this is on until false is stored.
		return prefs.getBoolean("autoCollect", true);
	}

	public void setAutoCollect(boolean autoCollect) {
		prefs.edit().putBoolean("autoCollect", autoCollect).commit();
	}

	public boolean isAutoRecordEnabled() {
		return prefs.getBoolean("autoRecord", true);
	}

	public boolean isSyncEnabled() {
		return prefs.getBoolean("sync", true);
	}

	public boolean isNightMode() {
		return prefs.getBoolean("nightMode", false);
	}

	public int getAnimType() {
		// 0 when never set, which the setter's note gives as no animation.
		return prefs.getInt("animType", 0);
	}

	/**
	 * 翻页方式：0 无动画，1 平移，2 仿真
	 */
	public void setAnimType(int animType) {
		prefs.edit().putInt("animType", animType).commit();
	}

	public void setBookPackage(String bookPackage) {
		prefs.edit().putString("bookPackage", bookPackage).commit();
	}

	public void setExamOpened(boolean opened) {
		prefs.edit().putBoolean("examOpened", opened).commit();
	}

	public void setFirstLaunch(boolean firstLaunch) {
		prefs.edit().putBoolean("firstLaunch", firstLaunch).commit();
	}

	public void setRefreshFlag(boolean refresh) {
		prefs.edit().putBoolean("refreshFlag", refresh).commit();
	}

	public void setTipsShown() {
		prefs.edit().putBoolean("tipsShown", true).commit();
	}
}
