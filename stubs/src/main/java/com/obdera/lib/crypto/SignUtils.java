// Stand-in for the maker's utility library: the request signature (pkey) digest.
package com.obdera.lib.crypto;

import java.security.MessageDigest;

public class SignUtils {

	/** Lowercase hex MD5 of the UTF-8 bytes of text. */
	public static String sign(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
