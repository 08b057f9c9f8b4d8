/*
 * Dialog button handler whose only effect is dismissing the dialog it belongs to.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final FeiGeBaseUI owner;

    DialogDismissListener(FeiGeBaseUI owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
