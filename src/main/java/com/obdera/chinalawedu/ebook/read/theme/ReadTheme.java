/*
 * Lists the reading backgrounds and their matching text colors. The two arrays are read in
 * parallel by the same index: index 1 pairs the dark green background with "#d6e0d2". Any entry
 * added to one array needs a partner at the same place in the other.
 */
package com.obdera.chinalawedu.ebook.read.theme;

import com.obdera.chinalawedu.ebook.R;

/**
 * 阅读背景及与之相配的文字颜色，下标即ReadPreference.getBackgroundIndex()
 */
public class ReadTheme {

	public static int[] backgroundResIds = new int[] { R.drawable.read_bg_paper,
			R.drawable.read_bg_green_dark, R.drawable.read_bg_green,
			R.drawable.read_bg_blue_dark, R.drawable.read_bg_pink };

	public static String[] textColorHexes = new String[] { "#333333", "#d6e0d2",
			"#2b3a2b", "#c8ccd2", "#3a2a2a" };

	/**
	 * 夜间模式的文字颜色
	 */
	public static final String NIGHT_TEXT_COLOR = "#bcbfbe";
}
