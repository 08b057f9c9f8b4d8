/*
 * Fetches the owner's current history page off the UI thread: queryHistory fills a fresh map for
 * chatUser and pageNum, and that map is returned as the result.
 */
package com.tj.feige.app;

import java.util.HashMap;

import com.tj.feige.app.utils.BackgroundTask;

class HistoryPageSupplier
  implements BackgroundTask
{
  final FeiGeChatHistoryUI owner;

  HistoryPageSupplier(FeiGeChatHistoryUI owner)
  {
    this.owner = owner;
  }

  @Override
  public Object execute()
  {
    HashMap datas = new HashMap();
    this.owner.messageService.queryHistory(this.owner.chatUser, this.owner.pageNum, datas);
    return datas;
  }
}
