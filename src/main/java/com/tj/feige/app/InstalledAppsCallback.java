/*
 * Shows the app list built by InstalledAppsTask in the directory screen. The result array holds
 * the entry list at index 0 and the icon map at index 1. The adapter is created or refilled with
 * sortOrder first, and then gets the icons.
 */
package com.tj.feige.app;

import com.tj.feige.app.core.adapter.DirectoryAdapter;
import com.tj.feige.app.utils.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

class InstalledAppsCallback implements ResultCallback {
   final FeiGeDirUI ui;

   InstalledAppsCallback(FeiGeDirUI activity) {
      this.ui = activity;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void onResult(Object result) {
      Object[] results = (Object[]) result;
      ArrayList nodes = (ArrayList) results[0];
      HashMap drawableCache = (HashMap) results[1];
      if (this.ui.fileAdapter == null) {
         this.ui.fileAdapter = new DirectoryAdapter(this.ui, nodes, this.ui.fileList);
         this.ui.fileList.setAdapter(this.ui.fileAdapter);
      } else {
         this.ui.fileAdapter.updateItems(nodes, this.ui.sortOrder);
      }

      this.ui.fileAdapter.setDrawableCache(drawableCache);
   }
}
