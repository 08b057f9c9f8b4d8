/*
 * Builds a Tag from a cursor row, taking an int from column 0 and a string from column 1; mapRow
 * only delegates to readRow.
 */
package com.tj.feige.app.core;

import android.database.Cursor;

import com.tj.feige.app.core.model.Tag;
import com.tj.feige.app.utils.CursorMapper;

class IdNameRowMapper
  implements CursorMapper
{
  final MessageService owner;

  IdNameRowMapper(MessageService owner)
  {
    this.owner = owner;
  }

  @Override
  public Object mapRow(Cursor cursor)
  {
    return readRow(cursor);
  }

  public Tag readRow(Cursor cursor) {
    Tag tag = new Tag(cursor.getInt(0), cursor.getString(1));
    return tag;
  }
}
