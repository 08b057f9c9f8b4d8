/*
 * Turns the hotspot off and then hands over to a follow-up callback. Each run reads the hotspot
 * state by reflection. While the state reads as enabled, it asks for shutdown. While enabled,
 * enabling or disabling, it re-posts itself on the manager's handler a second later. It stops
 * after reporting onApEnabled once the state reads as disabled, or onFailed on the failed state.
 * An unrecognised state ends the loop without any report.
 */
package com.tj.feige.app.utils;

final class ApEnablePoller implements Runnable {

	final WifiApManager owner;
	private WifiStateCallback callback;

	ApEnablePoller(WifiApManager apmanager, WifiStateCallback callback1) {
		super();
		owner = apmanager;
		// A null callback is replaced here, so run() never needs a null check.
		callback = callback1 == null ? new NoOpWifiCallback() : callback1;
	}

	@Override
	public void run() {
		WifiApController ctrl = new WifiApController(owner.ssid, owner.password);
		int i = WifiApController.getApState(owner.mWifiManager);
		if (i == WifiApManager.apStateDisabled) {
			callback.onApEnabled();
			return;
		}
		if (i == WifiApManager.apStateEnabling) {
			owner.mHandler.postDelayed(this, 1000L);
			return;
		}
		if (i == WifiApManager.apStateDisabling) {
			callback.onWaiting();
			owner.mHandler.postDelayed(this, 1000L);
			return;
		}
		if (i == WifiApManager.apStateFailed) {
			callback.onFailed();
			return;
		}
		if (i == WifiApManager.apStateEnabled) {
			// Passes the manager's saved mApConfig so the controller can write it back while
			// switching the hotspot off.
			ctrl.setApEnabled(owner.mWifiManager, false, owner.mApConfig);
			owner.mHandler.postDelayed(this, 1000L);
		}
	}
}
