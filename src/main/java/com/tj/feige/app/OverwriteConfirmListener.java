/*
 * Handles the positive answer of an overwrite dialog on FeiGeDirUI. It marks the chosen file
 * records, hands the result nodes back to the calling screen and closes the picker.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.content.Intent;

import com.tj.feige.app.core.model.FileRecord;

import java.util.ArrayList;
import java.util.Iterator;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
   /**
    * Must hold only FileRecord objects, because onClick casts each element.
    */
   private final ArrayList files;
   private final ArrayList fileNodes;
   /**
    * Stored with the screen's rootType when the user confirms.
    */
   private final String path;
   final FeiGeDirUI ui;

   OverwriteConfirmListener(FeiGeDirUI ui, ArrayList selectedFiles, ArrayList resultNodes, String returnPath) {
      this.ui = ui;
      this.files = selectedFiles;
      this.fileNodes = resultNodes;
      this.path = returnPath;
   }

   /**
    * Pins every selected record in place before returning. The result is code 10000 with the nodes
    * under "fileNodes". setResult must come before finish to be delivered, and the last path is
    * saved so the next visit opens there.
    */
   public void onClick(DialogInterface dialogInterface, int i) {
      Iterator iterator = this.files.iterator();

      while(iterator.hasNext()) {
         FileRecord file = (FileRecord)iterator.next();
         file.pinned = true;
      }

      dialogInterface.dismiss();
      Intent resultIntent = new Intent();
      resultIntent.putExtra("fileNodes", this.fileNodes);
      this.ui.setResult(10000, resultIntent);
      this.ui.getAppContext().setTagWithValue(this.path, this.ui.rootType);
      this.ui.finish();
   }
}
