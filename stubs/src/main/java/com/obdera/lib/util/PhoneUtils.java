// Stand-in for the maker's utility library: mobile number check.
package com.obdera.lib.util;

public class PhoneUtils {

	/** 11 digits starting with 1. */
	public static boolean isPhoneNumber(String s) {
		return s != null && s.matches("1\\d{10}");
	}
}
