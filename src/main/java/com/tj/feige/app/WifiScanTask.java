/*
 * Wi-Fi callback that starts a scan once the preceding Wi-Fi step succeeds and logs that scanning
 * began.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.Logger;
import com.tj.feige.app.utils.NoOpWifiCallback;

class WifiScanTask extends NoOpWifiCallback {
    final FeiGeTelnetUI owner;

    WifiScanTask(FeiGeTelnetUI owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        this.owner.wifiHelper.scanWifi();
        Logger.logDebug("is wifi startScan");
    }
}
