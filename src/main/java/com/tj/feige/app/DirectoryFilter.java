/*
 * Lets a directory listing keep only entries that are directories; FileListTask uses it when the
 * screen's option is 20.
 */
package com.tj.feige.app;

import java.io.File;
import java.io.FileFilter;

class DirectoryFilter implements FileFilter {
   final FileListTask task;

   DirectoryFilter(FileListTask task) {
      this.task = task;
   }

   public boolean accept(File pathname) {
      return pathname.isDirectory();
   }
}
