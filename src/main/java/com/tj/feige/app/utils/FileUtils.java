/*
 * String and file helpers for paths: extracting extensions and names, summing a folder's size
 * recursively, and formatting a size as readable text.
 */
package com.tj.feige.app.utils;

import java.io.File;
import java.text.DecimalFormat;

public final class FileUtils {

	/**
	 * Returns the text after the last dot: "a.tar.gz" gives "gz"; no dot or null gives "".
	 */
	public static String getExtension(String fullName) {
		return fullName == null ? ""
				: fullName.lastIndexOf(".") == -1 ? "" : fullName
						.substring(fullName.lastIndexOf(".") + 1);
	}

	/**
	 * Null throws NullPointerException. Cuts before the last occurrence of the extension:
	 * "a.b.txt" has "txt" at index 4, giving "a.b".
	 */
	public static String removeExtension(String fullName) {
		return fullName.indexOf(".") != -1 ? fullName.substring(0,
				fullName.lastIndexOf(FileUtils.getExtension(fullName)) - 1)
				: fullName;
	}

	public static String getFileName(String fullName) {
		if (fullName == null)
			return "";
		int len = fullName.length();
		// Uses the platform separator, or a backslash if the property is unset. "/x/a.png" gives
		// "a.png", a path ending in the separator gives "", and one with no separator comes back
		// whole.
		int lastRound = fullName.lastIndexOf(System.getProperty("file.separator", "\\"))+1;
		return lastRound < len ? fullName.substring(lastRound, len) : "";
	}

	/**
	 * 取得该文件夹大小
	 * 
	 * @param f
	 *            文件夹
	 * @return 并返回文件夹大小
	 */
	public static long getDirSize(File f) {
		long size = 0;
		if (f != null && f.isDirectory()) {
			File[] flist = f.listFiles();
			// a folder that cannot be listed gives null and counts nothing
			if (flist == null) {
				return size;
			}
			// A subdirectory adds its own length plus the size of its contents.
			for (File aFlist : flist) {
				if (aFlist.isFile()) {
					//如果是文件则直接相加
					size += aFlist.length();
				} else if (aFlist.isDirectory()) {
					//如果是文件夹，需要递归计算
					size += aFlist.length() + getDirSize(aFlist);
				}
			}
		}
		return size;
	}

	/**
	 * 调整显示尺寸
	 *
	 * @param fileS
	 *            原始尺寸
	 * @return 处理后的尺寸
	 */
	public static String formatSize(long fileS) {
		// "#.00" drops a leading zero: 0 gives ".00B", 1536 gives "1.50KB".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "G";
		}
		return fileSizeString;
	}
}
