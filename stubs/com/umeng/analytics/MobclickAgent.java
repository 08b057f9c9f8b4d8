/* Stand-in for the analytics service: it records nothing, and online configuration answers null. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Records no session, unlike the real agent.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Online configuration value for the key; none is served here. */
	public static String a(Context context, String key) {
		return null;
	}
}
