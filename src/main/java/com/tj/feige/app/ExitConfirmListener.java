/*
 * When the exit dialog's button is pressed, tells the owning base screen to shut down its service;
 * which button it was is ignored.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final FeiGeBaseUI owner;

    ExitConfirmListener(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.shutdownService();
    }
}
