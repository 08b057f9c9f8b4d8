/*
 * Holds shared app state and device helpers for the whole process. A tag with an int value and a
 * map of strings keyed by id are kept; putCurrentValue stores a value and makes its id current, so
 * getCurrentValue reads the last id put. getNetworkType sorts the active connection into 0 to 3.
 * clearCache empties internal and external cache and file directories through the recursive
 * deleteFilesOlderThan. getApkFile finds this app's installed archive.
 */
package com.tj.feige.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tj.feige.app.utils.StorageUtils;
import com.tj.feige.app.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AppContext extends Application{
	private Hashtable cacheTable;
	private String tag;
	private int tagValue;
	private int currentId;
	/**
	 * Keeps every value ever put, not only the current one.
	 */
	private Map valuesById;
	
	public AppContext() {
		valuesById = new HashMap();
		cacheTable = new Hashtable();
	}

	public int getTagValue() {
		return tagValue;
	}

	public String getTag() {
		return tag;
	}

	public void setTagWithValue(String tag, int tagValue) {
		this.tag = tag;
		this.tagValue = tagValue;
	}

	public int getCurrentId() {
		return currentId;
	}

	/**
	 * Null before any putCurrentValue call, since currentId starts at 0 and the map is empty.
	 */
	public String getCurrentValue() {
		return (String) valuesById.get(Integer.valueOf(currentId));
	}

	public void putCurrentValue(int id, String currentValue) {
		valuesById.put(Integer.valueOf(id), currentValue);
		currentId = id;
	}

	public void onCreate() {
		super.onCreate();
	}

	// 0: no network, 1: wifi, 2: mobile, 3: mobile via cmnet
	public int getNetworkType() {
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null)
			return netType;
		// Type 0 is TYPE_MOBILE and 1 is TYPE_WIFI; any other type leaves 0.
		int nType = networkInfo.getType();
		if (nType == 0) {
			String extraInfo = networkInfo.getExtraInfo();
			// The match ignores case, so "CMNET" gives 3; null or empty extra info gives 2.
			if (!StringUtils.isEmpty(extraInfo) && extraInfo.toLowerCase().equals("cmnet"))
				netType = 3;
			else
				netType = 2;
		} else if (nType == 1)
			netType = 1;
		return netType;
	}

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	public void clearCache() {
		File file = getCacheDir();
		if (file != null && file.exists() && file.isDirectory()) {
			for (File f : file.listFiles()) {
				f.delete();
			}

			file.delete();
		}
		// Using the current time as the cutoff makes every entry modified before now eligible, so
		// these passes empty the directories recursively.
		deleteFilesOlderThan(getFilesDir(), System.currentTimeMillis());
		deleteFilesOlderThan(getCacheDir(), System.currentTimeMillis());
		if (isSdkAtLeast(8))
			deleteFilesOlderThan(StorageUtils.getCacheDir(this), System.currentTimeMillis());
	}

	/**
	 * minAge is an absolute millisecond timestamp compared with lastModified. Children go first,
	 * so a directory is empty when its own delete is tried. Returns how many entries were actually
	 * deleted.
	 */
	private int deleteFilesOlderThan(File dir, long minAge) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory())
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory())
						deletedFiles += deleteFilesOlderThan(child, minAge);
					if (minAge > child.lastModified() && child.delete())
						deletedFiles++;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		return deletedFiles;
	}

	public File getApkFile() {
		File sourceFile = null;
		PackageManager pm = getPackageManager();
		List packageInfos = pm.getInstalledPackages(0);
		int size = packageInfos.size();
		String mypkgname = getApplicationInfo().packageName;
		for (int i = 0; i < size; i++) {
			PackageInfo pgInfo = (PackageInfo) packageInfos.get(i);
			if (!pgInfo.applicationInfo.packageName.equals(mypkgname))
				continue;
			System.out.println(pgInfo.packageName);
			String sourceDir = pgInfo.applicationInfo.sourceDir;
			sourceFile = new File(sourceDir);
			break;
		}

		// Null when the package was not found or its archive cannot be read.
		if (sourceFile != null && sourceFile.canRead())
			return sourceFile;
		else
			return null;
	}
}
