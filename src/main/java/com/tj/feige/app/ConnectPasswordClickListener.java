/*
 * Handles the confirm button of the password prompt for a chosen network: it checks the input,
 * connects, and returns the chosen entry to the owner.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.core.model.Friend;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

class ConnectPasswordClickListener implements DialogInterface.OnClickListener {
    private final Friend connection;
    private final TextView passwordView;
    final FeiGeTelnetUI owner;

    ConnectPasswordClickListener(FeiGeTelnetUI owner, TextView passwordView, Friend connection) {
        this.owner = owner;
        this.passwordView = passwordView;
        this.connection = connection;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String password = this.passwordView.getText().toString();
        // An empty password shows a toast and returns without dismissing, so the user can try
        // again.
        if (StringUtils.isEmpty(password)) {
            CommonUtils.showToast(this.owner, "连接密码不能为空!");
            return;
        }
        // The entered password is stored in the entry's host field, which connectWifi then
        // receives as its second argument next to the nickname.
        this.connection.setHost(password);
        this.owner.wifiHelper.connectWifi(this.connection.getNickname(), this.connection.getHost());
        dialogInterface.dismiss();
        this.owner.returnSelectedUser(this.connection);
    }
}
