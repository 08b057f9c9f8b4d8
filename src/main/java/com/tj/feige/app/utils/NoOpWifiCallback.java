/*
 * Maps the WifiStateCallback events onto a chain of hooks, each defaulting to the next, so a
 * subclass overrides only the level it needs.
 */
package com.tj.feige.app.utils;

/**
 * Does nothing by itself. Subclasses override the hooks: Wi-Fi or AP up is onSuccess, the AP off
 * is onClosed (by default onConfirm), a failure is onFailure (by default onCancel).
 */
public class NoOpWifiCallback implements WifiStateCallback {

	public void onWifiEnabled() {
		onSuccess();
	}

	/**
	 * Enabling the AP reaches onClosed and then, unless that is overridden, onConfirm.
	 */
	public void onApEnabled() {
		onClosed();
	}

	public void onFailed() {
		onFailure();
	}

	public void onWifiDisabling() {
	}

	public void onWaiting() {
	}

	public void onSuccess() {
	}

	public void onClosed() {
		onConfirm();
	}

	public void onFailure() {
		onCancel();
	}

	public void onConfirm() {
	}

	public void onCancel() {
	}
}
