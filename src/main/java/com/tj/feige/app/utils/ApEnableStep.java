/*
 * Callback step for enableAp: once the hotspot is off, it makes sure Wi-Fi is on and forwards the
 * caller's callback.
 */
package com.tj.feige.app.utils;

class ApEnableStep extends NoOpWifiCallback {

	@Override
	public void onApEnabled() {
		owner.ensureWifiEnabled(callback);
	}
	final WifiApManager owner;
	private final WifiStateCallback callback;

	ApEnableStep(WifiApManager wifiapmanager, WifiStateCallback callback) {
		super();
		owner = wifiapmanager;
		this.callback = callback;
	}
}
