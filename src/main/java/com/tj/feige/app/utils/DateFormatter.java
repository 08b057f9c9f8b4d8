/*
 * Formats instants with a new SimpleDateFormat on each call, using the default locale and time
 * zone; formatDate zero-pads year, month and day, each followed by a Chinese unit character.
 */
package com.tj.feige.app.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateFormatter {

	public static String formatNow(String pattern) {
		Calendar cl = Calendar.getInstance();
		return new SimpleDateFormat(pattern).format(cl.getTime());
	}

	public static String formatDate(long dateLong) {
		return new SimpleDateFormat("yyyy年MM月dd日").format(dateLong);
	}

	public static String formatDateWithPattern(long dateLong, String pattern) {
		return new SimpleDateFormat(pattern).format(dateLong);
	}

}
