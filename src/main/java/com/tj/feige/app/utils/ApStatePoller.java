/*
 * Polls the hotspot until it is off, reporting to the manager's shared mCallback instead of a
 * callback of its own. While the state reads as enabled it asks for shutdown. In the enabled,
 * enabling and disabling states it re-posts a second later. It reports onApEnabled once the state
 * reads as disabled, and onFailed on the failed state or on any exception.
 */
package com.tj.feige.app.utils;

final class ApStatePoller implements Runnable {

	final WifiApManager owner;

	ApStatePoller(WifiApManager apmanager) {
		super();
		owner = apmanager;
	}

	@Override
	public void run() {
		try {
			WifiApController ctrl = new WifiApController(owner.ssid, owner.password);
			int i = WifiApController.getApState(owner.mWifiManager);
			if (i == WifiApManager.apStateDisabled) {
				owner.mCallback.onApEnabled();
				return;
			}
			if (i == WifiApManager.apStateEnabling) {
				// Re-posts the manager's field rather than this, so a newer poller created by
				// pollApState takes over the loop.
				owner.mHandler.postDelayed(owner.mApPollTask, 1000L);
				return;
			}
			if (i == WifiApManager.apStateDisabling) {
				owner.mCallback.onWaiting();
				owner.mHandler.postDelayed(owner.mApPollTask, 1000L);
				return;
			}
			if (i == WifiApManager.apStateFailed) {
				owner.mCallback.onFailed();
				return;
			}
			if (i == WifiApManager.apStateEnabled) {
				ctrl.setApEnabled(owner.mWifiManager, false, owner.mApConfig);
				owner.mHandler.postDelayed(owner.mApPollTask, 1000L);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			owner.mCallback.onFailed();
		}
	}
}
