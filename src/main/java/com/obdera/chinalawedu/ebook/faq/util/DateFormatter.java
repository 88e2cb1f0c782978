/*
 * Trims server times for display.
 */
package com.obdera.chinalawedu.ebook.faq.util;

/**
 * 答疑时间的显示
 */
public class DateFormatter {

	/** 服务器时间"yyyy-MM-dd HH:mm:ss"显示到分钟；null为"" */
	public static String format(String time) {
		if (time == null) {
			return "";
		}
		// Strings of 16 characters or fewer come back unchanged.
		return time.length() > 16 ? time.substring(0, 16) : time;
	}
}
