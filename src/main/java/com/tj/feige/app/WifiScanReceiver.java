/*
 * On each Wi-Fi scan results broadcast, adds networks whose names pass CommonUtils.validateToken
 * to the owner's list as Friend entries, then calls initStorage.
 */
package com.tj.feige.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;

import com.tj.feige.app.core.model.Friend;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

class WifiScanReceiver extends BroadcastReceiver {
    final FeiGeTelnetUI owner;

    WifiScanReceiver(FeiGeTelnetUI owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
            List results = this.owner.wifiHelper.getScanResults();
            if (results != null) {
                for (int i = 0; i < results.size(); i++) {
                    ScanResult result = (ScanResult) results.get(i);
                    String id = result.SSID;
                    try {
                        // The SSID is turned into GBK bytes and decoded again with the platform
                        // default charset; if GBK is unsupported the raw SSID is kept.
                        id = new String(id.getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {
                    }
                    if (StringUtils.isNotEmpty(CommonUtils.validateToken(id))) {
                        Friend info = new Friend();
                        // Networks with a security type above 0 are marked as selected.
                        if (this.owner.wifiHelper.getSecurityType(result) > 0) {
                            info.setSelected(true);
                        }
                        // The nickname keeps the raw SSID, while id and address get the re-decoded
                        // name.
                        info.setNickname(result.SSID);
                        info.setId(id);
                        info.setAddress(id);
                        this.owner.wifiAdapter.addItem(info);
                    }
                }
            }
            // initStorage runs after every scan broadcast, even when getScanResults returned null.
            this.owner.initStorage();
        }
    }
}
