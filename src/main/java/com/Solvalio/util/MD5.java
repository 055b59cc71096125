package com.Solvalio.util;

import java.security.MessageDigest;

/**
 * MD5 digests as lower-case hex, used for the request keys and the image cache names. The keys
 * drop the last two characters: MD5("0510") is 40569cf39d0ee1ada21d70ca198e780b, whose first 30
 * characters are NewsService's fixed key.
 */
public class MD5 {
	public static String getMD5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte b : bytes) {
				builder.append(Integer.toHexString((b >> 4) & 0xf));
				builder.append(Integer.toHexString(b & 0xf));
			}
			return builder.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present
			throw new RuntimeException(e);
		}
	}
}
