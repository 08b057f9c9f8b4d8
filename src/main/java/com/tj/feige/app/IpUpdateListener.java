/*
 * Handles the confirm button of the IP edit dialog with the same empty and format checks as
 * adding. A valid address goes into a new Tag that carries the edited entry's id, so updateIp
 * targets the stored record. On true, the adapter row at ui.selectedPosition is replaced and the
 * view is rebuilt.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.core.model.Tag;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

class IpUpdateListener implements DialogInterface.OnClickListener {
   private final Tag entry;
   private final TextView input;
   final FeiGeOtherIP ui;

   IpUpdateListener(FeiGeOtherIP ui, TextView ipInput, Tag node) {
      this.ui = ui;
      this.input = ipInput;
      this.entry = node;
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      String ipAddress = this.input.getText().toString();
      if (StringUtils.isEmpty(ipAddress)) {
         CommonUtils.showToast(this.ui, "IP地址不能为空");
      } else if (StringUtils.isIpAddress(ipAddress)) {
         Tag updatedTag = new Tag();
         updatedTag.setValue(ipAddress);
         // The entry is used only for its id; the new address comes from the input.
         updatedTag.setId(this.entry.getId());

         try {
            if (this.ui.updateIp(updatedTag)) {
               // selectedPosition must still point at the row that was chosen when the dialog
               // opened, or another row gets replaced.
               this.ui.ipAdapter.replaceAt(this.ui.selectedPosition, updatedTag);
               this.ui.prepareContentView();
            }
         } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this.ui, "更新失败!");
         } finally {
            // The dialog closes after any update attempt, even one that threw or returned false.
            dialogInterface.dismiss();
         }
      } else {
         CommonUtils.showToast(this.ui, "请输入一个正确的IP地址");
      }

   }
}
