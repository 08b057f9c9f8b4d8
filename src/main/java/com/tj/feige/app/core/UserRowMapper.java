/*
 * Builds a PeerAddress from a user row: column 0 supplies both hostname and IP, column 1 the name,
 * column 2 the tag and column 3 the online status.
 */
package com.tj.feige.app.core;

import android.database.Cursor;

import com.tj.feige.app.core.model.PeerAddress;
import com.tj.feige.app.utils.CursorMapper;

class UserRowMapper
  implements CursorMapper
{
  final MessageService owner;

  UserRowMapper(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public Object mapRow(Cursor cursor)
  {
    return readUser(cursor);
  }

  public PeerAddress readUser(Cursor cursor)
  {
    String ip = cursor.getString(0);
    String name = cursor.getString(1);
    String tag = cursor.getString(2);
    int online = cursor.getInt(3);

    PeerAddress peer = new PeerAddress();
    peer.setName(name);
    peer.setHostname(ip);
    peer.setIp(ip);
    peer.tag = tag;

    // Only exactly 1 sets online to true; any other value leaves the field as the new PeerAddress
    // holds it.
    if (online == 1) {
      peer.online = true;
    }

    return peer;
  }
}
