/*
 * Confirm button of the recipient dialog: gathers the checked peers, sends file requests for the
 * given files to them, then opens the transfer list.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.CommonUtils;

import java.util.ArrayList;

class MultiSelectConfirmListener implements DialogInterface.OnClickListener {
    private final boolean[] checked;
    private final String[] files;
    private final PeerAddress[] items;
    private final ArrayList selected;
    final FeiGeBaseUI owner;

    MultiSelectConfirmListener(FeiGeBaseUI owner, boolean[] checked, ArrayList selected, PeerAddress[] items, String[] files) {
        this.owner = owner;
        this.checked = checked;
        this.selected = selected;
        this.items = items;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // checked and items are parallel: checked[i] refers to items[i], so checked must not be
        // longer than items.
        for (int i = 0; i < this.checked.length; i++) {
            if (this.checked[i]) {
                this.selected.add(this.items[i]);
            }
        }
        // With nothing selected the dialog stays open and a toast asks for at least one user.
        if (this.selected.size() > 0) {
            dialog.dismiss();
            this.owner.messageService.sendFileRequests(this.selected, this.files, null);
            this.owner.openFileList();
            return;
        }
        CommonUtils.showToast(this.owner, "请至少选择一个用户!");
    }
}
