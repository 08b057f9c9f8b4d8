/*
 * Records each tick in the multi-choice user dialog into a flag array, the kind
 * UserSelectConfirmListener scans on confirm; index i follows the dialog's item order.
 */
package com.tj.feige.app;

import android.content.DialogInterface;

class UserCheckListener implements DialogInterface.OnMultiChoiceClickListener {
   private final boolean[] checked;
   final FeiGeDirUI ui;

   UserCheckListener(FeiGeDirUI ui, boolean[] selectedFlags) {
      this.ui = ui;
      this.checked = selectedFlags;
   }

   public void onClick(DialogInterface dialogInterface, int i, boolean selected) {
      this.checked[i] = selected;
   }
}
