/*
 * Copies its stored text into the owner's clipboard when clicked, shows a confirmation toast on
 * the owner, then dismisses the owner's popup, in that order.
 */
package com.tj.feige.app;

import android.view.View;

import com.tj.feige.app.utils.CommonUtils;

class CopyTextClickListener
  implements View.OnClickListener
{
  private final String text;
  final FeiGeChatHistoryUI owner;

  CopyTextClickListener(FeiGeChatHistoryUI owner, String text)
  {
    this.owner = owner;
    this.text = text;
  }

  @Override
  public void onClick(View view)
  {
    this.owner.clipboard.setText(this.text);
    CommonUtils.showToast(this.owner, "已复制成功.");
    this.owner.popup.dismiss();
  }
}
