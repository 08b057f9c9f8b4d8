/*
 * Hands one peer, the tag array and a shared results list to the owner's socket listener in a
 * single sendFiles call, on whatever thread runs it.
 */
package com.tj.feige.app.core;

import java.util.ArrayList;

import com.tj.feige.app.core.model.PeerAddress;

class SendSingleTask
  implements Runnable
{
  private final PeerAddress item;
  private final String[] tags;
  private final ArrayList results;
  final MessageService owner;

  SendSingleTask(MessageService owner, PeerAddress item, String[] tags, ArrayList resultList)
  {
    this.owner = owner;
    this.item = item;
    this.tags = tags;
    this.results = resultList;
  }

  @Override
  public void run()
  {
    this.owner.socketListener.sendFiles(this.item, this.tags, this.results);
  }
}
