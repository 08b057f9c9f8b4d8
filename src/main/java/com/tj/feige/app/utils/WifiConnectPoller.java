/*
 * Brings the hotspot up and waits for it, reporting progress to the manager's shared mCallback.
 * When the state reads as disabled, it first saves the current hotspot config into owner.mApConfig
 * through getApConfig, so that a later switch-off can restore it. It then switches on with this
 * poller's SSID and password. While switching is in progress it re-posts the manager's
 * mConnectTask every second. It stops after onWifiEnabled, after onFailed, or on an unrecognised
 * state.
 */
package com.tj.feige.app.utils;

final class WifiConnectPoller implements Runnable {

	private final String ssid;
	private final String password;
	final WifiApManager owner;

	public WifiConnectPoller(WifiApManager apManager, String ssid, String password) {
		super();
		owner = apManager;
		this.ssid = ssid;
		this.password = password;
	}

	@Override
	public void run() {
		WifiApController ctrl;
		try {
			ctrl = new WifiApController(ssid, password);
			int i = WifiApController.getApState(owner.mWifiManager);
			if (i == WifiApManager.apStateDisabled) {
				owner.getApConfig();
				ctrl.setApEnabled(owner.mWifiManager, true, owner.mApConfig);
				owner.mHandler.postDelayed(owner.mConnectTask, 1000L);
				return;
			}
			if (i == WifiApManager.apStateEnabling) {
				// While the hotspot is coming up, the callback hears onWifiDisabling each second.
				owner.mCallback.onWifiDisabling();
				owner.mHandler.postDelayed(owner.mConnectTask, 1000L);
				return;
			}
			if (i == WifiApManager.apStateDisabling) {
				owner.mCallback.onWaiting();
				owner.mHandler.postDelayed(owner.mConnectTask, 1000L);
				return;
			}
			if (i == WifiApManager.apStateEnabled) {
				owner.mCallback.onWifiEnabled();
				return;
			}
			if (i == WifiApManager.apStateFailed) {
				owner.mCallback.onFailed();
				return;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			owner.mCallback.onFailed();
		}
		return;
	}
}
