/*
 * Builds the directory screen's app view. Each installed package that is not a system app becomes
 * one file entry named after its label plus ".apk" and pointing at its source file, and its icon
 * is loaded too. It returns a two-slot array: the entries first, then an icon map keyed by each
 * entry's hash. InstalledAppsCallback unpacks that array.
 */
package com.tj.feige.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.tj.feige.app.core.model.FileEntry;
import com.tj.feige.app.utils.BackgroundTask;
import com.tj.feige.app.utils.DateFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class InstalledAppsTask implements BackgroundTask {
   final FeiGeDirUI ui;

   InstalledAppsTask(FeiGeDirUI activity) {
      this.ui = activity;
   }

   @Override
   public Object execute() {
      Object[] result = new Object[2];
      ArrayList files = new ArrayList();
      HashMap drawableCache = new HashMap();
      String sourcePath = null;
      String appName = null;
      Drawable icon = null;
      FileEntry fileNode = null;
      // Flags 0 request no extra package details; only applicationInfo is read below.
      List packages = this.ui.getPackageManager().getInstalledPackages(0);
      int pkgCount = packages.size();

      for(int i = 0; i < pkgCount; ++i) {
         PackageInfo packageInfo = (PackageInfo) packages.get(i);
         // skip system applications
         if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            appName = packageInfo.applicationInfo.loadLabel(this.ui.getPackageManager()).toString();
            sourcePath = packageInfo.applicationInfo.sourceDir;
            final File file = new File(sourcePath);
            fileNode = new FileEntry();
            // Every app entry gets id 1 and is marked checked, the way FileListTask marks plain
            // files.
            fileNode.id = 1;
            fileNode.setChecked(true);
            // The label is the display name, so a label "Notes" gives the entry name "Notes.apk".
            fileNode.setName(appName + ".apk");
            // The hash is the source file's absolute path and also keys the icon map, so two
            // packages sharing a sourceDir would keep only the later icon.
            fileNode.setHash(file.getAbsolutePath());
            fileNode.setPath(file.getAbsolutePath());
            fileNode.setRemark(DateFormatter.formatDateWithPattern(file.lastModified(), "yyyy-MM-dd"));
            fileNode.setLastModified(file.lastModified());
            fileNode.selected = true;
            icon = packageInfo.applicationInfo.loadIcon(this.ui.getPackageManager());
            drawableCache.put(fileNode.getHash(), icon);
            files.add(fileNode);
         }
      }

      result[0] = files;
      result[1] = drawableCache;
      return result;
   }
}
