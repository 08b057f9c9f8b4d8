package com.tj.feige.app;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

class ReturnConfirmListener implements DialogInterface.OnClickListener {
   private final ArrayList files;
   private final String path;
   final FeiGeDirUI ui;

   ReturnConfirmListener(FeiGeDirUI ui, ArrayList selectedFiles, String returnPath) {
      this.ui = ui;
      this.files = selectedFiles;
      this.path = returnPath;
   }

   /**
    * Same result contract as OverwriteConfirmListener, without pinning: code 10000 with the selection
    * under "fileNodes" and the last path saved. setResult must come before finish.
    */
   public void onClick(DialogInterface dialogInterface, int i) {
      dialogInterface.dismiss();
      Intent returnIntent = new Intent();
      returnIntent.putExtra("fileNodes", this.files);
      this.ui.setResult(10000, returnIntent);
      this.ui.getAppContext().setTagWithValue(this.path, this.ui.rootType);
      this.ui.finish();
   }
}
