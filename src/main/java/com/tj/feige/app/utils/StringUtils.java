package com.tj.feige.app.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Counts the characters of a name: index 0 holds the Chinese characters, index 1 all others.
	 */
	public static int[] countChars(String str) {
		int[] count = new int[2];
		if (str != null) {
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c >= '\u4e00' && c <= '\u9fa5') {
					count[0]++;
				} else {
					count[1]++;
				}
			}
		}
		return count;
	}
}
