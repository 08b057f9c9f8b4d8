/*
 * One shared list of open activities: screens add and remove themselves, and exitApp finishes
 * every one still listed and then empties the list.
 */
package com.tj.feige.app.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens, so that exit can close them all.
 */
public class AppManager {
	private static AppManager instance = new AppManager();
	private List activities = new ArrayList();

	public static AppManager getInstance() {
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public synchronized void exitApp(Context context) {
		// Iterating a copy keeps the loop valid if finishing an activity removes it from the list.
		for (Activity activity : (List<Activity>) new ArrayList(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
