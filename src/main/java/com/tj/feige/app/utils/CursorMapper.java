/*
 * A row mapper, called once per row with the cursor already positioned on that row.
 */
package com.tj.feige.app.utils;

import android.database.Cursor;

/**
 * Turns the cursor's current row into an object.
 */
public interface CursorMapper {
	public Object mapRow(Cursor cursor);
}
