/*
 * Sends one message to each saved address in turn, on whatever thread runs this task.
 */
package com.tj.feige.app.core;

import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.Tag;

import java.util.List;

/**
 * Sends one message to every saved address.
 */
class SendToSavedIpsTask
  implements Runnable
{
  private final FileMessage target;
  final MessageService owner;

  SendToSavedIpsTask(MessageService owner, FileMessage target)
  {
    this.owner = owner;
    this.target = target;
  }

  @Override
  public void run()
  {
    // getSavedIps is read once per run, and each entry's value is the address passed to
    // sendToAddress.
    for (Tag tag : (List<Tag>) owner.getSavedIps()) {
      // A failure for one address is printed and the loop goes on to the rest.
      try {
        this.owner.sendToAddress(this.target, tag.getValue());
      } catch (Exception e) {
    	  e.printStackTrace();
      }
    }
  }
}
