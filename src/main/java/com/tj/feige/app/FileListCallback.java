/*
 * Shows the entries from a directory listing in the directory screen's file list, then keeps the
 * path bar in step with the navigation that caused the listing. The adapter is created on the
 * first result and refilled with the screen's sortOrder afterwards. The mode picks the path-bar
 * change: 1 pushes the new directory, 2 pops the last crumb and restores the saved scroll
 * position, and 3 trims the crumbs after the selected index.
 */
package com.tj.feige.app;

import com.tj.feige.app.core.adapter.DirectoryAdapter;
import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.utils.ResultCallback;

import java.io.File;
import java.util.ArrayList;

class FileListCallback implements ResultCallback {
   private final int mode;
   private final File directory;
   final FeiGeDirUI ui;

   FileListCallback(FeiGeDirUI activity, int operationMode, File dir) {
      this.ui = activity;
      this.mode = operationMode;
      this.directory = dir;
   }

   @SuppressWarnings("unchecked")
   @Override
   public void onResult(Object result) {
      // The cast expects a list of entries, such as FileListTask.execute returns; any other type
      // throws ClassCastException.
      ArrayList fileList = (ArrayList) result;
      FileEntry currentPathNode;
      if (this.ui.fileAdapter == null) {
         this.ui.fileAdapter = new DirectoryAdapter(this.ui, fileList, this.ui.fileList);
         this.ui.fileList.setAdapter(this.ui.fileAdapter);
      } else {
         this.ui.fileAdapter.updateItems(fileList, this.ui.sortOrder);
      }

      if (this.mode == 1) {
         // A crumb is added only below the current root: for rootType 1 anything but the SD card
         // path, for rootType 2 anything but "/". For example, opening "/" with rootType 2 adds
         // nothing, and any other rootType never adds a crumb.
         if ((!AppConfig.sdcardPath.equals(this.directory.getAbsolutePath()) && this.ui.rootType == 1) || (!"/".equals(this.directory.getAbsolutePath()) && this.ui.rootType == 2)) {
            currentPathNode = new FileEntry();
            currentPathNode.setChecked(false);
            currentPathNode.setName(this.directory.getName());
            currentPathNode.type = R.drawable.file_child;
            currentPathNode.setHash(this.directory.getAbsolutePath());
            this.ui.pathAdapter.addEntry(currentPathNode);
         }

         this.ui.fileList.setSelection(0);
      } else if (this.mode == 2) {
         this.ui.pathAdapter.removeLast();
         this.ui.fileList.setSelection(this.ui.selectedIndex);
      } else if (this.mode == 3 && (!"/".equals(this.directory.getAbsolutePath()) || this.ui.rootType == 2)) {
         this.ui.pathAdapter.removeAfter(this.ui.selectedIndex);
      }

   }
}
