// Stand-in for the maker's utility library: the older string helper, same checks as HttpUtils.
package com.obdera.lib.util;

import java.util.Map;

public class StringUtil {

	public static String buildUrl(String base, Map<String, String> params) {
		return HttpUtils.buildUrl(base, params);
	}

	public static boolean isEmpty(String s) {
		return HttpUtils.isEmpty(s);
	}

	public static boolean isNotEmpty(String s) {
		return HttpUtils.isNotEmpty(s);
	}

	public static boolean isNotNull(String s) {
		return HttpUtils.isNotEmpty(s);
	}
}
