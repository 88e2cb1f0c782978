/*
 * Static helpers: showTip builds an icon-plus-text toast in code, show is an alias for it, and the
 * rest locate external storage, check free space and unregister receivers.
 */
package com.obdera.chinalawedu.ebook.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Environment;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.lib.util.StorageUtils;

/**
 * 带图标的提示，以及图书存储的辅助方法
 */
public class TipHelper {

	public static void showTip(Context context, int iconRes, int stringRes) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		TextView text = new TextView(context);
		text.setText(stringRes);
		layout.addView(icon);
		layout.addView(text);
		// The toast is created on the application context, while its views are built from the
		// given context.
		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void show(Context context, int iconRes, int stringRes) {
		showTip(context, iconRes, stringRes);
	}

	/**
	 * 图书根目录：SD卡根目录
	 */
	public static String getBookRootPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * SD卡可用且剩余空间不少于20M
	 */
	public static boolean checkStorage(Context context, String path) {
		// The mount check runs first, so free space is queried only when the card is mounted.
		return StorageUtils.isSdCardMounted() && StorageUtils.hasEnoughSpace(20, path);
	}

	public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (receiver == null) {
			return;
		}
		// Unregistering a receiver that was never registered throws IllegalArgumentException,
		// which is caught, so calling this more than once does not throw.
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 未注册
		}
	}
}
