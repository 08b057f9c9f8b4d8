/*
 * A WifiManager that keeps hotspot state in plain fields. setWifiApEnabled and
 * setWifiApConfiguration write apState and apConfig, the getters read them back, and addNetwork
 * records each added SSID by its id.
 */
package com.tj.feige.app;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

/**
 * Device stand-in for the tests: SDK 35's WifiManager, as Robolectric shadows it, plus the hotspot
 * switch setWifiApEnabled that the platform dropped and the app calls by reflection. The hotspot
 * state follows each switch at once, or turns to failed when {@link #failing} is set.
 */
public class HotspotWifiManager extends WifiManager {
	/**
	 * Starts disabled; only setWifiApEnabled changes it.
	 */
	int apState = WIFI_AP_STATE_DISABLED;
	WifiConfiguration apConfig;
	boolean failing;

	HotspotWifiManager(Context context) {
		super(context, org.robolectric.util.ReflectionHelpers.createNullProxy(android.net.wifi.IWifiManager.class), Looper.getMainLooper());
	}

	/**
	 * Turning it on while failing is set gives the failed state, returns false and leaves apConfig
	 * unchanged. Turning it off always succeeds and keeps the last config.
	 */
	public boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
		if (enabled && failing) {
			apState = WIFI_AP_STATE_FAILED;
			return false;
		}
		if (enabled) {
			apConfig = config;
		}
		apState = enabled ? WIFI_AP_STATE_ENABLED : WIFI_AP_STATE_DISABLED;
		return true;
	}

	/** SSIDs of the networks added, by id. */
	final java.util.Map<Integer, String> added = new java.util.HashMap<Integer, String>();

	@Override
	public int addNetwork(WifiConfiguration config) {
		int id = super.addNetwork(config);
		added.put(id, config.SSID);
		return id;
	}

	@Override
	public int getWifiApState() {
		return apState;
	}

	@Override
	public WifiConfiguration getWifiApConfiguration() {
		return apConfig;
	}

	@Override
	public boolean setWifiApConfiguration(WifiConfiguration config) {
		apConfig = config;
		return true;
	}
}
