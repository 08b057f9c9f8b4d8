/*
 * Chains the hotspot-off result into the manager's connect task, using the manager's stored SSID
 * and password.
 */
package com.tj.feige.app.utils;

class ApConnectStep extends NoOpWifiCallback {

	@Override
	public void onApEnabled() {
		owner.startConnectTask(owner.ssid, owner.password);
	}
	final WifiApManager owner;

	ApConnectStep(WifiApManager wifiapmanager) {
		super();
		owner = wifiapmanager;
	}
}
