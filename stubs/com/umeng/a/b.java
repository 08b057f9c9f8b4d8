/* Stand-in for the update server, which is not rebuilt here: every check answers "no update" (status 1) to the listeners it was given. */
package com.umeng.a;

import android.content.Context;

public class b {
	private static e updateListener;
	private static a statusListener;

	public static void a(boolean updateOnlyWifi) {
	}

	public static void b(boolean autoPopup) {
	}

	public static void a(e listener) {
		updateListener = listener;
	}

	public static void a(a listener) {
		statusListener = listener;
	}

	/** Checks for an update: there is none here. */
	public static void a(Context context) {
		// Answers status 1 at once to any listeners set, with no network query.
		if (updateListener != null) {
			updateListener.a(1, null);
		}
		if (statusListener != null) {
			statusListener.a(1);
		}
	}

	/** Shows the update dialog for a response; with no update there is none to show. */
	public static void a(Context context, f response) {
	}
}
