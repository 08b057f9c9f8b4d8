/*
 * When the network link closes, clears the forced Wi-Fi-off flag, re-enables the access point
 * without acting on its outcome, resets the screen and posts a callback that finishes the owner.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.NoOpWifiCallback;
import com.tj.feige.app.utils.WifiApManager;

class ConnectSuccessExitTask extends NoOpWifiCallback {
    final FeiGeTelnetUI owner;

    ConnectSuccessExitTask(FeiGeTelnetUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClosed() {
        WifiApManager.sForceWifiOff = false;
        this.owner.wifiHelper.enableAp(new EmptyTask(this));
        this.owner.prepareContentView();
        this.owner.postTask(new FinishWithResultCallback(this));
    }
}
