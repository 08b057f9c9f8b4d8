/*
 * Sends the same tag array to each peer in the list, one after another on the thread that runs it,
 * through the owner's socket listener, with every call sharing one results list.
 */
package com.tj.feige.app.core;

import java.util.ArrayList;

import com.tj.feige.app.core.model.PeerAddress;

class BatchSendTask
  implements Runnable
{
  private final ArrayList items;
  private final String[] tags;
  private final ArrayList results;
  final MessageService owner;

  BatchSendTask(MessageService owner, ArrayList items, String[] tags, ArrayList resultList)
  {
    this.owner = owner;
    this.items = items;
    this.tags = tags;
    this.results = resultList;
  }

  @Override
  public void run()
  {
    // The raw list is cast per element, so a non-PeerAddress element throws ClassCastException
    // when the loop reaches it.
    for (PeerAddress item : (ArrayList<PeerAddress>) this.items)
      this.owner.socketListener.sendFiles(item, this.tags, this.results);
  }
}
