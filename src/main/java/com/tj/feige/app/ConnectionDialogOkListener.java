/*
 * OK button of the creation success dialog: it ends the telnet screen with result code 10001 by
 * reaching through the callback and task to their owner.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class ConnectionDialogOkListener implements DialogInterface.OnClickListener {
    final CreateConnectionSuccessCallback owner;

    ConnectionDialogOkListener(CreateConnectionSuccessCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.owner.owner.setResult(10001);
        this.owner.owner.owner.finish();
    }
}
