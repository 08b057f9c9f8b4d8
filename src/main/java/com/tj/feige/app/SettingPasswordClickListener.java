/*
 * Confirm handler of the connection password dialog on the settings screen: it saves and displays
 * an accepted password, or rejects it with a toast.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

class SettingPasswordClickListener implements DialogInterface.OnClickListener {
    private final TextView passwordView;
    final FeiGeSetingUI owner;

    SettingPasswordClickListener(FeiGeSetingUI owner, TextView passwordView) {
        this.owner = owner;
        this.passwordView = passwordView;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String password = this.passwordView.getText().toString();
        // Accepted inputs are an empty one or one of exactly 10 characters; 9 or 11 characters
        // fail and leave the dialog open.
        if (!StringUtils.isNotEmpty(password) || password == null || password.length() == 10) {
            this.owner.adHelper.setConnectPassword(password);
            this.owner.showConnectPassword(password);
            dialogInterface.dismiss();
            return;
        }
        CommonUtils.showToast(this.owner, "密码长度必须为10位!");

    }
}
