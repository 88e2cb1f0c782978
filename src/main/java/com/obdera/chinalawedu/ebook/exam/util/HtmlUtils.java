/*
 * Turns "a\r\nb" into "a<br/>b". \r\n is replaced before \n, so a Windows line break becomes one
 * tag rather than two.
 */
package com.obdera.chinalawedu.ebook.exam.util;

/**
 * 试题文本转为HTML
 */
public class HtmlUtils {

	/** null或"null"为""，换行转为&lt;br/&gt; */
	public static String formatHtml(String text) {
		if (text == null || "null".equals(text)) {
			return "";
		}
		return text.replace("\r\n", "<br/>").replace("\n", "<br/>");
	}
}
