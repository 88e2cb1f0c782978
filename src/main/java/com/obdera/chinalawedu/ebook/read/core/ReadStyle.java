/*
 * Computes reading-layout sizes in pixels from the static screen size and density plus a fixed 18
 * dp text size. Text colour is taken from ReadPreference and ReadTheme. The screen fields must be
 * set before pageWidth and pageHeight are meaningful.
 */
package com.obdera.chinalawedu.ebook.read.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.obdera.chinalawedu.ebook.app.prefs.ReadPreference;
import com.obdera.chinalawedu.ebook.read.theme.ReadTheme;

/**
 * 阅读版式：屏幕尺寸（阅读页onCreate时写入）、字号、行距、页边距
 */
public class ReadStyle {

	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	/** 正文字号，dp */
	static final int TEXT_SIZE = 18;

	private static float dp() {
		// A density of 0 (not yet set) is treated as 1, so sizes fall back to dp units.
		return density > 0 ? density : 1f;
	}

	private static int px(float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 21.6 dp at density 2
		// gives 43.2 + 0.5, i.e. 43 px.
		return (int) (dp * dp() + 0.5f);
	}

	/**
	 * 正文画笔，颜色随夜间模式和背景
	 */
	public static Paint textPaint(Context context) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(TEXT_SIZE * dp());
		paint.setColor(textColor());
		return paint;
	}

	public static int textColor() {
		ReadPreference pref = ReadPreference.getInstance();
		if (pref.isNightMode()) {
			return Color.parseColor(ReadTheme.NIGHT_TEXT_COLOR);
		}
		int index = pref.getBackgroundIndex();
		// An out-of-range background index falls back to the first theme colour.
		if (index < 0 || index >= ReadTheme.textColorHexes.length) {
			index = 0;
		}
		return Color.parseColor(ReadTheme.textColorHexes[index]);
	}

	/** 行高（字高），px */
	public static int lineHeight() {
		return px(TEXT_SIZE * 1.2f);
	}

	/** 行间距，px */
	public static int lineSpacing() {
		return px(TEXT_SIZE * 0.5f);
	}

	/** 段间距，px */
	static int paragraphSpacing() {
		return px(TEXT_SIZE * 0.6f);
	}

	/**
	 * 高亮的填充画笔（半透明，盖在文字上仍可读）
	 */
	public static Paint underlineColor() {
		Paint paint = new Paint();
		paint.setColor(0x55f5c400);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	static int marginLeft() {
		return px(18);
	}

	static int marginTop() {
		return px(24);
	}

	/** 下边距留给页码、时间、电量一栏 */
	static int marginBottom() {
		return px(36);
	}

	/** 版心宽度 */
	static int pageWidth() {
		// Never narrower than two text sizes, so very small screens still get a usable width.
		return Math.max(screenWidth - 2 * marginLeft(), px(TEXT_SIZE * 2));
	}

	/** 版心高度 */
	static int pageHeight() {
		return Math.max(screenHeight - marginTop() - marginBottom(), lineHeight() * 2);
	}
}
