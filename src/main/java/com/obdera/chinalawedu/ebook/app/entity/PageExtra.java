/*
 * Holds the signed-in user's identity and login flags in static fields that the whole process
 * shares, and carries them between components as a Parcelable. Writing to a Parcel snapshots the
 * current static values. Reading one back through the constructor overwrites those statics, so an
 * instance holds no state of its own. Only the user ID setter also persists the value to
 * AppSettings, which getSavedUserId reads back; the other setters change memory only.
 */
package com.obdera.chinalawedu.ebook.app.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdera.chinalawedu.ebook.app.config.AppSettings;

public class PageExtra implements Parcelable {

	/**
	 * 用户ID
	 */
	private static String userId = "";

	private static String userName = "";

	private static String userPhone = "";

	private static String userAccount;

	private static String userNick;

	/**
	 * 用于判断用户是否已登录
	 */
	private static boolean loggedIn = false;

	/**
	 * 用于判断是否自动登录
	 */
	private static boolean autoLogin = false;

	/**
	 * Reads values in the same order that writeToParcel writes them: five strings (id, name,
	 * phone, account, nick), then two booleans. Changing the order on one side alone misaligns
	 * every later value. Building any instance from a parcel replaces the process-wide statics.
	 */
	public PageExtra(Parcel in) {

		String[] data = new String[5];
		in.readStringArray(data);
		PageExtra.userId = data[0];
		PageExtra.userName = data[1];
		PageExtra.userPhone = data[2];
		PageExtra.userAccount = data[3];
		PageExtra.userNick = data[4];

		boolean[] boolValues = new boolean[2];
		in.readBooleanArray(boolValues);
		PageExtra.loggedIn = boolValues[0];
		PageExtra.autoLogin = boolValues[1];
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringArray(new String[]{PageExtra.userId, PageExtra.userName, PageExtra.userPhone,
				PageExtra.userAccount, PageExtra.userNick});
		dest.writeBooleanArray(new boolean[] { PageExtra.loggedIn, PageExtra.autoLogin });
	}

	public static final Parcelable.Creator<PageExtra> CREATOR = android.support.v4.os.ParcelableCompat.newCreator(new PageExtraCreator());

	public static String getUserId() {
		// A null ID, such as a null element read from a parcel or one passed to setUserId, comes
		// out as an empty string, so callers that build request parameters never get null.
		return userId == null ? "" : userId;
	}

	public static void setUserId(String userId) {
		PageExtra.userId = userId;
		AppSettings.getInstance().setUserId(userId);
	}

	public static String getSavedUserId() {
		return AppSettings.getInstance().getUserId();
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		PageExtra.userName = userName;
	}

	public static String getUserPhone() {
		return userPhone;
	}

	public static void setUserPhone(String userPhone) {
		PageExtra.userPhone = userPhone;
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean loggedIn) {
		PageExtra.loggedIn = loggedIn;
	}

	public static boolean isAutoLogin() {
		return autoLogin;
	}

	public static void setAutoLogin(boolean autoLogin) {
		PageExtra.autoLogin = autoLogin;
	}
}
