/*
 * Turns a history cursor row into an Option built from column 2 as path, 6 as hash, 5 as message
 * and column 7 as a flag.
 */
package com.tj.feige.app.core;

import android.database.Cursor;

import com.tj.feige.app.core.model.Option;
import com.tj.feige.app.utils.CursorMapper;

class RecordRowMapper
  implements CursorMapper
{
  final MessageService owner;

  RecordRowMapper(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public Object mapRow(Cursor cursor)
  {
    return readRecord(cursor);
  }

  public Option readRecord(Cursor cursor)
  {
    String title = cursor.getString(1);
    String path = cursor.getString(2);
    String time = cursor.getString(3);
    String sender = cursor.getString(4);
    String msg = cursor.getString(5);
    String hash = cursor.getString(6);
    // Only exactly 1 sets the flag; 0, 2 or any other value gives false.
    boolean flag = cursor.getInt(7) == 1;

    Option option = new Option(path, hash, msg, flag);

    return option;
  }
}
