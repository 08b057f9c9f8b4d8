/*
 * Reads and writes the app's settings in the private SharedPreferences file "feige_config", and
 * runs background work on a shared pool of daemon threads. Each getter falls back to a default
 * when its key was never stored. Screens get the object through getInstance, which builds a new
 * one whenever the context differs from the last one, but every instance reads the same file. Each
 * setter goes through putValue, which picks the typed editor call and commits at once.
 */
package com.tj.feige.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import com.tj.feige.app.core.CoreConstants;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The settings, kept in SharedPreferences, and the runner for work off the UI thread.
 */
public class AppConfig {
	/** Ads are stand-ins here, so the ad views stay hidden. */
	public static boolean hideAds = true;
	public static boolean adRemoved = false;
	/** Root of the external storage. */
	public static String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** The file picker leaves out everything below this path. */
	public static String IGNORED_PATH = sdcardPath + File.separator + ".android_secure";

	private static AppConfig instance;
	/**
	 * A cached pool makes threads on demand and reuses idle ones; because they are daemons, they
	 * never keep the process alive after the main thread ends.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AppConfig");
			t.setDaemon(true);
			return t;
		}
	});

	private final Context context;
	private final SharedPreferences prefs;

	private AppConfig(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("feige_config", Context.MODE_PRIVATE);
	}

	public static synchronized AppConfig getInstance(Context context) {
		// The != test means a call with any other context object replaces the stored instance,
		// even one from the same application.
		if (instance == null || instance.context != context) {
			instance = new AppConfig(context);
		}
		return instance;
	}

	public static void execute(Runnable task) {
		executor.execute(task);
	}

	public static void runAsync(Runnable task) {
		execute(task);
	}

	/** Starts a worker thread of the service. */
	public static void register(Thread thread) {
		// The thread is started as given, outside the executor, so it is a daemon only if the
		// caller set it as one.
		thread.start();
	}

	public int getPort() {
		// The default is 2425 when no port was stored.
		return prefs.getInt("port", 2425);
	}

	public void setPort(int port) {
		putValue("port", port);
	}

	public String getLocalName() {
		// Falls back to the device model until a name is saved; getUserName reads the same
		// "user_name" key.
		return prefs.getString("user_name", Build.MODEL);
	}

	public String getUserName() {
		return getLocalName();
	}

	public void setUserName(String name) {
		putValue("user_name", name);
	}

	public String getLocalNickname() {
		return prefs.getString("group_name", "");
	}

	/**
	 * getGroupName and getLocalNickname both read "group_name", which is empty by default.
	 */
	public String getGroupName() {
		return getLocalNickname();
	}

	public void setGroupName(String name) {
		putValue("group_name", name);
	}

	public String getHostName() {
		return prefs.getString("host_name", Build.MODEL);
	}

	public String getLocalIp() {
		return CoreConstants.emptyString;
	}

	public String getSavePath() {
		return prefs.getString("save_path", sdcardPath + File.separator + "feige");
	}

	public void setSavePath(String path) {
		putValue("save_path", path);
	}

	public String getConnectPassword() {
		return prefs.getString("connect_password", "");
	}

	public void setConnectPassword(String password) {
		putValue("connect_password", password);
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean("sound", true);
	}

	/**
	 * Shares the "sound" key with isSoundEnabled, so both default to true and change together.
	 */
	public boolean isNotificationEnabled() {
		return isSoundEnabled();
	}

	public void setDebugEnabled(boolean enabled) {
		putValue("sound", enabled);
	}

	public boolean isAutoUpdateEnabled() {
		return prefs.getBoolean("auto_update", false);
	}

	public void setAutoUpdate(boolean enabled) {
		putValue("auto_update", enabled);
	}

	public boolean isDevMode() {
		return prefs.getBoolean("dev_mode", false);
	}

	public boolean isAutoReceive() {
		return prefs.getBoolean("auto_receive", false);
	}

	public boolean isBannerEnabled() {
		// With hideAds true, as set above, both ad checks report false.
		return !hideAds;
	}

	public boolean isInterstitialEnabled() {
		return !hideAds;
	}

	public void refreshAds() {
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public int getUpgradeCost() {
		return prefs.getInt("upgrade_cost", 500);
	}

	public int getTips() {
		return prefs.getInt("tips", 0);
	}

	public int getActiveDays() {
		return prefs.getInt("active_days", 0);
	}

	public int getPoints() {
		return prefs.getInt("points", 0);
	}

	/**
	 * Integer, Long and Boolean values get their typed puts, and anything else, a Float or null
	 * included, is stored as its String.valueOf text, so null becomes the string "null". commit
	 * writes synchronously, and its boolean result is dropped.
	 */
	public void putValue(String key, Object value) {
		SharedPreferences.Editor editor = prefs.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, String.valueOf(value));
		}
		editor.commit();
	}
}
