/*
 * Two static helpers: one counts this app's unread push history rows through a content provider,
 * and the other stores the push-enabled flag in a private preferences file.
 */
package com.obdera.chinalawedu.ebook.jpush.util;

import android.content.Context;
import android.database.Cursor;

import com.obdera.chinalawedu.ebook.jpush.JPushHistoryContentProvider;

/**
 * JPush消息计数和推送开关
 */
public class JPushCounter {

	/**
	 * 未读的JPush消息条数
	 */
	public static int getUnreadCount(Context context) {
		// Only _id is projected because only the row count is used; state "0" selects unread rows
		// for this package.
		Cursor cursor = context.getContentResolver().query(JPushHistoryContentProvider.historyUri,
				new String[] { "_id" }, "package=? AND state=?",
				new String[] { context.getPackageName(), "0" }, null);
		// A null cursor from the resolver counts as zero unread.
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 记录是否接收推送（登录时打开，退出登录时关闭）
	 */
	public static void setPushEnabled(Context context, boolean enabled) {
		// commit writes synchronously, so the flag is stored by the time this returns.
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
				.putBoolean("pushEnabled", enabled).commit();
	}
}
