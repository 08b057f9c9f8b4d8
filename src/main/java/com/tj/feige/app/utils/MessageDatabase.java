/*
 * A SQLite helper for the message table. onOpen makes sure the table exists, and saveMessage
 * writes one row per chat message with the local device on one side. queryInt and queryList run
 * read queries and close their cursors while leaving the database open.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tj.feige.app.AppConfig;
import com.tj.feige.app.core.model.FileMessage;
import com.tj.feige.app.core.model.PeerAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat history: every sent (sendtype 1) and received (sendtype 2) message, isowner 1 for
 * messages with this device's own user.
 */
public class MessageDatabase extends DbHelper {
	private Context context;

	public MessageDatabase(Context context) {
		super("feige", context);
		this.context = context;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// A read-only database cannot run the create statement, so the table is made on the first
		// writable open.
		if (!db.isReadOnly()) {
			db.execSQL("create table if not exists t_user_message(id integer primary key AUTOINCREMENT,sendip varchar(64),senduser varchar(255),recip varchar(64),recuser varchar(255),content text,dt varchar(32),sendtype integer,isowner integer)");
		}
	}

	/**
	 * Stores the message's text with the peer in msg.address as recipient (sendType 1) or sender
	 * (sendType 2).
	 */
	public void saveMessage(FileMessage msg, int sendType) {
		PeerAddress user = msg.address;
		AppConfig config = AppConfig.getInstance(context);
		String localIp = StringUtils.isBlank(config.getLocalIp()) ? "127.0.0.1" : config.getLocalIp();
		String localName = config.getLocalName();
		// Only the text before the first NUL character of extra is stored; a null extra stores an
		// empty string.
		String content = msg.extra == null ? "" : msg.extra.split("\000")[0];
		String dt = DateFormatter.formatNow("yyyy-MM-dd HH:mm:ss");
		String[] sender = { localIp, localName };
		String[] receiver = { user.getIp(), user.getName() };
		// Any sendType other than 1 swaps the sides, so the peer becomes the sender and this
		// device the receiver.
		if (sendType != 1) {
			sender = receiver;
			receiver = new String[] { localIp, localName };
		}
		// Values go in as bind arguments, so quotes in names or text need no escaping; isowner is
		// taken from the peer's online flag at save time.
		getWritableDatabase().execSQL("insert into t_user_message(sendip,senduser,recip,recuser,content,dt,sendtype,isowner) values(?,?,?,?,?,?,?,?)",
				new Object[] { sender[0], sender[1], receiver[0], receiver[1], content, dt, sendType, user.online ? 1 : 0 });
	}

	// The service's threads share this helper, so its database stays open: unlike DbHelper's
	// methods, these do not close it after use.
	public int queryInt(String sql, String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// A query with no rows returns 0, the same as a first column holding 0.
			return cursor.moveToNext() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	public List queryList(String sql, String[] args, CursorMapper mapper) {
		List list = new ArrayList();
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The mapper must only read the current row; moving or closing the cursor itself
				// would upset this loop.
				list.add(mapper.mapRow(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
