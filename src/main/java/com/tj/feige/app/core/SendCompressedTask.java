/*
 * Registers a file message in the owner's unreadByIp map by messageId, then sends only its encoded
 * header with the tag; exceptions are printed, not rethrown.
 */
package com.tj.feige.app.core;

import com.tj.feige.app.core.model.FileMessage;

class SendCompressedTask
  implements Runnable
{
  private final FileMessage item;
  private final String tag;
  final MessageService owner;

  SendCompressedTask(MessageService owner, FileMessage item, String tag)
  {
    this.owner = owner;
    this.item = item;
    this.tag = tag;
  }

  @Override
  public void run()
  {
    try {
      // Stored before encoding, so a failed header send still leaves the entry in the map.
      this.owner.unreadByIp.put(this.item.messageId, this.item);
      byte[] header = this.item.encodeHeader();
      this.owner.sendBytes(header, this.tag);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
