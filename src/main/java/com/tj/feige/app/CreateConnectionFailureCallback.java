/*
 * Failure path of connection creation: resets the forced Wi-Fi-off flag, rebuilds the screen and
 * shows a failure toast; the result argument is ignored.
 */
package com.tj.feige.app;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.ResultCallback;
import com.tj.feige.app.utils.WifiApManager;

class CreateConnectionFailureCallback implements ResultCallback {
    final CreateConnectionTask owner;

    CreateConnectionFailureCallback(CreateConnectionTask owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object result) {
        WifiApManager.sForceWifiOff = false;
        this.owner.owner.prepareContentView();
        CommonUtils.showToast(this.owner.owner, "创建连接失败");
    }
}
