/*
 * On confirm, adds every user whose flag is set to the selectedUsers list. If at least one was
 * picked, the list goes under "users" in the pending intent and is passed to showRecipientDialog;
 * otherwise a toast is shown instead.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.content.Intent;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.CommonUtils;

import java.util.ArrayList;

class UserSelectConfirmListener implements DialogInterface.OnClickListener {
   private final boolean[] checked;
   private final ArrayList selectedUsers;
   private final PeerAddress[] users;
   private final Intent intent;
   final FeiGeDirUI ui;

   UserSelectConfirmListener(FeiGeDirUI ui, boolean[] selectedFlags, ArrayList<PeerAddress> identities, PeerAddress[] userArray, Intent pendingIntent) {
      this.ui = ui;
      this.checked = selectedFlags;
      this.selectedUsers = identities;
      this.users = userArray;
      this.intent = pendingIntent;
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      // checked and users are read with the same index j, so users must have at least as many
      // elements as checked.
      for (int j = 0; j < this.checked.length; ++j) {
         if (this.checked[j]) {
            this.selectedUsers.add(this.users[j]);
         }
      }

      // Entries are appended to the list given in the constructor, so the size test counts
      // whatever that list already held.
      if (this.selectedUsers.size() > 0) {
         this.intent.putExtra("users", this.selectedUsers);
         this.ui.showRecipientDialog(this.intent);
      } else {
         CommonUtils.showToast(this.ui, "\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u4e2a\u7528\u6237!");
      }

   }
}
