/*
 * Opens a menu for the message path when a bubble is clicked, chosen by the adapter's context:
 * FeiGeChatUI gets showFileMenu, FeiGeChatHistoryUI gets showItemMenu, and any other context
 * ignores the click.
 */
package com.tj.feige.app.core.adapter;

import android.view.View;

import com.tj.feige.app.FeiGeChatHistoryUI;
import com.tj.feige.app.FeiGeChatUI;
import com.tj.feige.app.core.model.Option;

class MessageClickListener
  implements View.OnClickListener
{
  private final Option message;
  final ChatMessageAdapter adapter;

  MessageClickListener(ChatMessageAdapter adapter, Option message)
  {
    this.adapter = adapter;
    this.message = message;
  }

  @Override
  public void onClick(View v) {
    if ((this.adapter.context instanceof FeiGeChatUI)) {
      ((FeiGeChatUI)this.adapter.context).showFileMenu(v, this.message.getPath());
    }
    else if ((this.adapter.context instanceof FeiGeChatHistoryUI)) {
      ((FeiGeChatHistoryUI)this.adapter.context).showItemMenu(v, this.message.getPath());
    }
  }	
}
