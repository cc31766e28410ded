package com.utils;

/**
 * Stand-in for the app's native key library, whose getkey() hands out a hidden key for article
 * URLs. This stand-in gives no key, by design: it returns "".
 */
public class JniUtils {
	public static String getkey() {
		return "";
	}
}
