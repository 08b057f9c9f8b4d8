/*
 * Builds the long-press menu for an IP list item, with id 0 at order 1 for editing and id 1 at
 * order 2 for deleting; these ids are what a selection reports back.
 */
package com.tj.feige.app;

import android.view.ContextMenu;
import android.view.View;

class IpContextMenuListener implements View.OnCreateContextMenuListener {
   final FeiGeOtherIP ui;

   IpContextMenuListener(FeiGeOtherIP ui) {
      this.ui = ui;
   }

   public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
      contextMenu.setHeaderTitle("选择操作选项");
      contextMenu.add(0, 0, 1, "修改");
      contextMenu.add(0, 1, 2, "删除");
   }
}
