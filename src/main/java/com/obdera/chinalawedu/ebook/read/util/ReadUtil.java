/*
 * Static helpers for the reader. readHtml loads a chapter file as a UTF-8 string, and the
 * brightness methods read the system value or set and clear a per-window override without changing
 * the system setting.
 */
package com.obdera.chinalawedu.ebook.read.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 阅读工具：读章节文件，调节窗口亮度
 */
public class ReadUtil {

	/**
	 * 读取章节文件（UTF-8）。已购和试读图书的文件都是明文，isBuy只决定调用方取哪个目录
	 */
	public static String readHtml(String path, boolean isBuy) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			// read returns -1 at end of file, which ends the loop. All bytes are gathered before
			// decoding, so a multi-byte character split across two 8 KB reads is decoded whole.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			// Closed in finally, so the stream is released even when reading or decoding throws.
			in.close();
		}
	}

	/**
	 * 系统亮度0-255，读不到时为-1
	 */
	public static int getBrightness(Activity activity) {
		try {
			return Settings.System.getInt(activity.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			// Any exception, not only a missing setting, ends up here.
			return -1;
		}
	}

	/**
	 * 只调本窗口的亮度；小于0时跟随系统
	 */
	public static void setBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Values below 10 are raised to 10 before scaling, so the window never goes fully dark: 0
		// becomes 10/255, about 0.04, and 128 becomes about 0.5.
		lp.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
				: Math.max(brightness, 10) / 255f;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 离开阅读页时恢复：系统亮度未被改动，窗口回到跟随系统
	 */
	public static void restoreBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}
}
