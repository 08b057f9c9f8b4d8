/*
 * Carries on the hotspot switch once WifiDisablePoller sends message 0: enableRequested picks the
 * connect task, and otherwise the hotspot state poller runs. Runnables posted to this handler run
 * directly and never reach handleMessage.
 */
package com.tj.feige.app.utils;

import android.os.Handler;
import android.os.Message;

class WifiStateHandler extends Handler {

	final WifiApManager owner;

	WifiStateHandler(WifiApManager wifiapmanager) {
		super();
		owner = wifiapmanager;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			if (owner.enableRequested) {
				owner.startConnectTask(owner.ssid, owner.password);
				break;
			}
			owner.pollApState();
			break;

		}
		super.handleMessage(message);
	}
}
