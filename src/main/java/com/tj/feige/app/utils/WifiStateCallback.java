/*
 * Progress events that the Wi-Fi and hotspot pollers report to their caller.
 */
package com.tj.feige.app.utils;

public interface WifiStateCallback {

	void onWifiEnabled();

	void onApEnabled();

	void onFailed();

	void onWifiDisabling();

	void onWaiting();
}
