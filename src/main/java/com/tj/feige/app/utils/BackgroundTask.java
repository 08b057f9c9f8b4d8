/*
 * A single-method interface whose execute returns the work's result as a plain Object.
 */
package com.tj.feige.app.utils;

/**
 * Work run off the UI thread; its result goes to a ResultCallback.
 */
public interface BackgroundTask {
	public Object execute();
}
