/*
 * Refreshes the file-transfer list screen from broadcasts. The update action carries a FileRecord
 * under "filenode", which the adapter adds or updates before the views are rebuilt. The
 * remove-empty-head action only rebuilds the views, and other actions are ignored.
 */
package com.tj.feige.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tj.feige.app.core.model.FileRecord;

class FileSendListReceiver extends BroadcastReceiver {
   final FeiGeFileListUI activity;

   FileSendListReceiver(FeiGeFileListUI activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.tj.feige.file_send_list_ui_update".equals(action)) {
         FileRecord node = (FileRecord)intent.getSerializableExtra("filenode");
         this.activity.fileAdapter.addOrUpdate(node);
         this.activity.initViewsAndAds();
      } else if ("com.tj.feige.file_send_list_ui_remove_empty_head".equals(action)) {
         this.activity.initViewsAndAds();
      }

   }
}
