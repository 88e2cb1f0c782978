// Stand-in for the maker's utility library: URL building and string checks.
package com.obdera.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Pattern;

public class HttpUtils {

	// Account rule of this stand-in: 4 to 20 letters, digits or underscores.
	private static final Pattern USERNAME = Pattern.compile("[A-Za-z0-9_]{4,20}");

	/** base + "?k=v&..." with keys and values URL-encoded as UTF-8; a null value is sent empty. */
	public static String buildUrl(String base, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(base);
		char sep = base.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> e : params.entrySet()) {
			String value = e.getValue() == null ? "" : e.getValue();
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(value));
			sep = '&';
		}
		return sb.toString();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** A usable search keyword: not null and not blank. */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}

	public static boolean isValidUsername(String s) {
		return s != null && USERNAME.matcher(s).matches();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
