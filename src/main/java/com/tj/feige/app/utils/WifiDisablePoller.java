/*
 * Switches Wi-Fi client mode off and waits, re-posting the manager's mWifiDisableTask every second
 * through mRetryHandler. State 3 triggers setWifiEnabled(false), state 0 just waits, and state 1
 * sends message 0 to carry on the hotspot switch. Any other state ends the loop, and exceptions
 * are only logged.
 */
package com.tj.feige.app.utils;

final class WifiDisablePoller implements Runnable {

	final WifiApManager owner;

	WifiDisablePoller(WifiApManager apmanager) {
		super();
		owner = apmanager;
	}

	@Override
	public void run() {
		try {
			int i = owner.mWifiManager.getWifiState();
			if (i == 3) {
				owner.mWifiManager.setWifiEnabled(false);
				owner.mRetryHandler.postDelayed(owner.mWifiDisableTask, 1000L);
				return;
			} else {
				if (i == 0) {
					owner.mRetryHandler
							.postDelayed(owner.mWifiDisableTask, 1000L);
					return;
				}
				if (i == 1) {
					owner.mRetryHandler.sendEmptyMessage(0);
					return;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
