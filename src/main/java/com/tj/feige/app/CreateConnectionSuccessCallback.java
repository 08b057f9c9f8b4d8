/*
 * Success path of connection creation, posted by CreateConnectionTask: it forces Wi-Fi off,
 * rebuilds the screen, starts monitoring and broadcasts "com.tj.feige.ref" before branching on the
 * owner's connected flag.
 */
package com.tj.feige.app;

import android.app.AlertDialog;

import com.tj.feige.app.utils.ResultCallback;
import com.tj.feige.app.utils.StringUtils;
import com.tj.feige.app.utils.WifiApManager;

class CreateConnectionSuccessCallback implements ResultCallback {
    private final String connectionName;
    final CreateConnectionTask owner;

    CreateConnectionSuccessCallback(CreateConnectionTask owner, String connectionName) {
        this.owner = owner;
        this.connectionName = connectionName;
    }

    @Override
    public void onResult(Object result) {
        WifiApManager.sForceWifiOff = true;
        this.owner.owner.prepareContentView();
        this.owner.owner.wifiHelper.startMonitor();
        this.owner.owner.sendBroadcastAction("com.tj.feige.ref");

        // When already connected only the button label and listeners change; otherwise a dialog
        // shows the connection details.
        if (this.owner.owner.connected) {
            //连接状态
            this.owner.owner.connectButton.setText("断开连接");
            this.owner.owner.initListeners();
        } else {
            String message = "";
            String password = this.owner.owner.adHelper.getConnectPassword();
            // The password line is appended only when one is stored, so without a password the
            // message holds just the connection name.
            if (StringUtils.isNotEmpty(password)) {
                message = "\r\n连接密码为:\r\n" + password;
            }
            // The dialog cannot be cancelled, so its single button, which finishes the owner, is
            // the only way out.
            new AlertDialog.Builder(this.owner.owner).setIcon(android.R.drawable.ic_dialog_alert).setTitle("创建连接成功").setMessage("连接名称为:\r\n" + this.connectionName + message)
                    .setPositiveButton("等待好友加入", new ConnectionDialogOkListener(this)).setCancelable(false).show();
        }
    }
}
