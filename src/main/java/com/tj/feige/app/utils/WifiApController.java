/*
 * Switches the Wi-Fi hotspot on or off and reads its state through WifiManager methods looked up
 * by reflection. The SSID and password given to the constructor shape the configuration used when
 * switching on. getApState is static and needs no instance.
 */
package com.tj.feige.app.utils;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WifiApController {

	/**
	 * Used as the hotspot SSID when the constructor got none.
	 */
	private static final String DEVICE_MODEL = Build.MODEL;

	private final String mSsid;
	private String mPassword;
	
	public WifiApController() {
		this(null, null);
	}

	public WifiApController(String ssid, String password) {
		mSsid = ssid;
		mPassword = password;
	}

	/**
	 * Returns true once setWifiApEnabled has been invoked, and false when one of the five caught
	 * exceptions occurs; any other runtime exception reaches the caller. A null or empty password
	 * yields an open network, and any other password yields WPA_PSK with that pre-shared key.
	 */
	public boolean setApEnabled(WifiManager wifiManager, boolean enabled,
			WifiConfiguration config) {
		try {
			// 反射
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled",
					WifiConfiguration.class, boolean.class);
			WifiConfiguration mWifiConfig = new WifiConfiguration();
			if (mSsid == null) {
				mWifiConfig.SSID = DEVICE_MODEL;
			} else {
				mWifiConfig.SSID = mSsid;
			}

			if (mPassword == null || mPassword.length() == 0) {
				mWifiConfig.allowedKeyManagement.set(KeyMgmt.NONE); // 不验证、不加密
			} else {
				mWifiConfig.preSharedKey = mPassword;
				mWifiConfig.allowedKeyManagement.set(KeyMgmt.WPA_PSK); //WPA验证
			}
			if (enabled) { // 打开 WIFI AP
				mWifiConfig.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN); // 开放认证
				// When switching on, the caller's config is ignored and the one built from mSsid
				// and mPassword is used instead.
				config = mWifiConfig;
			} else { 
				// 关闭 WIFI AP, 恢复原来配置
				try {
					// When switching off, a failure to write the passed config back is only
					// logged, and the switch-off still goes ahead.
					Method stateMethod = wifiManager.getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
		    		stateMethod.invoke(wifiManager, config);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			method.invoke(wifiManager, config, enabled);
			return true;

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Falls back to apStateFailed when the method is missing or its call throws, so callers treat
	 * an unreadable state as a failure.
	 */
	public static int getApState(WifiManager wifi) {
		int state = WifiApManager.apStateFailed;
		Method method = null;
		try {
			method = wifi.getClass().getMethod("getWifiApState");
			state = (Integer) method.invoke(wifi);
		} catch (Exception e) {
		}
		return state;
	}
}
