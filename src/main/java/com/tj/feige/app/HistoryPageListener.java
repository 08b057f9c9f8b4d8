/*
 * Applies one page of chat history to the history screen. It reads list, count, totalpage and
 * pageindex from the result map, then shows the page index in the input field and the total after
 * a slash, updates pageNum and the page buttons, and replaces the owner's chat list before
 * refreshing its adapter.
 */
package com.tj.feige.app;

import java.util.List;
import java.util.Map;

import com.tj.feige.app.utils.ResultCallback;

class HistoryPageListener
  implements ResultCallback
{
  final FeiGeChatHistoryUI owner;

  HistoryPageListener(FeiGeChatHistoryUI owner)
  {
    this.owner = owner;
  }

  @Override
  public void onResult(Object result)
  {
    Map map = (Map)result;
    List list = (List)map.get("list");
    // The three int reads run before the null check, so a missing count, totalpage or pageindex
    // key throws even when list is null.
    int i = (Integer)map.get("count");
    int j = (Integer)map.get("totalpage");
    int k = (Integer)map.get("pageindex");
    // A null list leaves every view, pageNum and the chat list unchanged.
    if (list != null) {
      this.owner.inputEdit.setText(new StringBuilder().append(k).toString());
      this.owner.pageView.setText("/" + j + "  ");
      this.owner.pageNum = k;
      this.owner.updatePageButtons(this.owner.pageNum, j);
      this.owner.chatList.clear();
      this.owner.chatList.addAll(list);
      this.owner.chatAdapter.notifyDataSetChanged();
    }
  }
}
