/*
 * Confirm button that closes the current dialog and then opens the owner's recipient picker for
 * the files array given at construction.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class ArrayConfirmListener implements DialogInterface.OnClickListener {
    private final String[] files;
    final FeiGeBaseUI owner;

    ArrayConfirmListener(FeiGeBaseUI owner, String[] files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.owner.showRecipientDialog(this.files);
    }
}
