/*
 * Callback with one method that receives a result typed only as Object.
 */
package com.tj.feige.app.utils;

public interface ResultCallback {
	public void onResult(Object result);
}
