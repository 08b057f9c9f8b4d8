/*
 * Handles the add button of the manual IP dialog. The input must be non-empty and pass
 * StringUtils.isIpAddress; otherwise a toast explains the problem. A valid address is wrapped in a
 * Tag and stored by insertIp, and only a true result appends it to ipAdapter and rebuilds the
 * content view.
 */
package com.tj.feige.app;

import android.content.DialogInterface;
import android.widget.TextView;

import com.tj.feige.app.core.model.Tag;
import com.tj.feige.app.utils.CommonUtils;
import com.tj.feige.app.utils.StringUtils;

class IpAddListener implements DialogInterface.OnClickListener {
   private final TextView input;
   final FeiGeOtherIP ui;

   IpAddListener(FeiGeOtherIP ui, TextView ipInput) {
      this.ui = ui;
      this.input = ipInput;
   }

   public void onClick(DialogInterface dialogInterface, int i) {
      String ipAddress = this.input.getText().toString();
      if (StringUtils.isEmpty(ipAddress)) {
         CommonUtils.showToast(this.ui, "IP地址不能为空");
      } else if (StringUtils.isIpAddress(ipAddress)) {
         Tag tag = new Tag();
         tag.setValue(ipAddress);

         // Once storing is tried, the dialog is dismissed in finally, whether insertIp returned
         // true, returned false or threw; an exception also shows the add-failed toast.
         try {
            if (this.ui.insertIp(tag)) {
               this.ui.ipAdapter.addItem(tag);
               this.ui.prepareContentView();
            }
         } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this.ui, "添加失败!");
         } finally {
            dialogInterface.dismiss();
         }
      } else {
         CommonUtils.showToast(this.ui, "请输入一个正确的IP地址");
      }

   }
}
