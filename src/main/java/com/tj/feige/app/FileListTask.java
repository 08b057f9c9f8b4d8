/*
 * Lists one directory and turns each child into a file entry for the directory screen;
 * FileListCallback displays the result. With the screen's option at 20, only subdirectories are
 * listed. Paths under AppConfig.IGNORED_PATH are dropped, files are marked checked and directories
 * are not, and the remark holds the last-modified date as yyyy-MM-dd.
 */
package com.tj.feige.app;

import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.utils.BackgroundTask;
import com.tj.feige.app.utils.DateFormatter;

import java.io.File;
import java.util.ArrayList;

class FileListTask implements BackgroundTask {
   final FeiGeDirUI ui;
   private final File directory;

   FileListTask(FeiGeDirUI activity, File dir) {
      this.ui = activity;
      this.directory = dir;
   }

   @Override
   public Object execute() {
      File[] fileList = null;
      if (this.ui.option == 20) {
         fileList = this.directory.listFiles(new DirectoryFilter(this));
      } else {
         fileList = this.directory.listFiles();
      }

      ArrayList fileNodes = new ArrayList();
      // listFiles gives null for an unreadable path or a non-directory, which yields an empty list
      // instead of an error.
      if (fileList != null) {
         for(int i = 0; i < fileList.length; ++i) {
            if (!fileList[i].getAbsolutePath().startsWith(AppConfig.IGNORED_PATH)) {
               FileEntry fileNode = new FileEntry();
               fileNode.setChecked(fileList[i].isFile());
               fileNode.setName(fileList[i].getName());
               fileNode.setHash(fileList[i].getAbsolutePath());
               fileNode.setPath(fileList[i].getAbsolutePath());
               fileNode.setRemark(DateFormatter.formatDateWithPattern(fileList[i].lastModified(), "yyyy-MM-dd"));
               fileNode.setLastModified(fileList[i].lastModified());
               fileNode.selected = true;
               fileNodes.add(fileNode);
            }
         }
      }

      // The screen's currentPath is set here, by the task, before the list is handed back.
      this.ui.currentPath = this.directory.getAbsolutePath();
      return fileNodes;
   }
}
