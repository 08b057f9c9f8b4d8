/*
 * Records a file message in the owner's unreadByIp map under its messageId, then sends its full
 * byte form with the tag; any exception is only printed.
 */
package com.tj.feige.app.core;

import com.tj.feige.app.core.model.FileMessage;

class SendBytesTask
  implements Runnable
{
  private final FileMessage item;
  private final String tag;
  final MessageService owner;

  SendBytesTask(MessageService owner, FileMessage item, String tag)
  {
    this.owner = owner;
    this.item = item;
    this.tag = tag;
  }

  @Override
  public void run()
  {
    try {
      // The entry goes in first, so it stays in the map even when toBytes or sendBytes throws.
      this.owner.unreadByIp.put(this.item.messageId, this.item);
      byte[] data = this.item.toBytes();
      this.owner.sendBytes(data, this.tag);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
