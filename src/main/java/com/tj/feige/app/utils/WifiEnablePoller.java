/*
 * Switches Wi-Fi client mode on and reports to its own callback, which is a no-op one if null was
 * given. State 3 reports onWifiEnabled and stops, while state 1 calls setWifiEnabled(true). States
 * 0 and 2 report onWaiting and onWifiDisabling; states 0, 1 and 2 all retry a second later.
 * Exceptions report onFailed.
 */
package com.tj.feige.app.utils;

final class WifiEnablePoller implements Runnable {

	final WifiApManager owner;
	private WifiStateCallback callback;

	public WifiEnablePoller(WifiApManager apmanager, WifiStateCallback callback1) {
		super();
		owner = apmanager;
		if (callback1 == null)
			callback = new NoOpWifiCallback();
		else
			callback = callback1;
	}

	@Override
	public void run() {
		try {
			int i = owner.mWifiManager.getWifiState();
			if (i == 3) {
				callback.onWifiEnabled();
				return;
			} else {
				if (i == 0) {
					callback.onWaiting();
					// Posted to mRetryHandler, where a posted Runnable runs without reaching
					// handleMessage.
					owner.mRetryHandler.postDelayed(this, 1000L);
					return;
				}
				if (i == 1) {
					owner.mWifiManager.setWifiEnabled(true);
					owner.mHandler.postDelayed(this, 1000L);
					return;
				}
				if (i == 2) {
					callback.onWifiDisabling();
					owner.mHandler.postDelayed(this, 1000L);
					return;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			callback.onFailed();
		}
	}
}
