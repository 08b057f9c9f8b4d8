package com.tj.feige.app;

import android.content.DialogInterface;

/**
 * Confirmation that shuts down the service.
 */
class ExitConfirmListener2 implements DialogInterface.OnClickListener {
    final FeiGeBaseUI owner;

    ExitConfirmListener2(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.shutdownService();
    }
}
