/*
 * Button handler for dialogs on the ad manager screen that only dismisses the clicked dialog.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final FeiGeAdManagerUI owner;

    DismissListener(FeiGeAdManagerUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
