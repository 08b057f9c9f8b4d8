/*
 * Wraps SQLite access to one named database at schema version 2, where onCreate makes the ip table
 * and onUpgrade does nothing. Each method opens the database, runs one statement and closes it
 * again. Writes run inside a transaction that commits only if setTransactionSuccessful was
 * reached. Write methods log and rethrow failures, queryList logs them and returns what it has
 * read, and queryInt returns 0 for an empty result.
 */
package com.tj.feige.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库基本操作
 * 
 */

public class DbHelper extends SQLiteOpenHelper {

	public DbHelper(String dbName, Context context) {
		// Version 2 goes to SQLiteOpenHelper, so a database made under a lower version triggers
		// onUpgrade, which is empty.
		super(context, dbName, null, 2);
	}

	/**
	 * 执行sql,返回自增新增索引
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @return 返回新增id
	 */
	public int insert(String sql) {
		return insert(sql, new Object[] {});
	}

	/**
	 * Returns the rowid of the last insert on this connection, read in the same transaction before
	 * close; 0 if the query gives no row.
	 */
	public int insert(String sql, Object[] params) {
		int result = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql, params);
			// last_insert_rowid belongs to the connection, so it must be read before db.close().
			cursor = db.rawQuery("select last_insert_rowid()", null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
			// Marks the commit; the endTransaction in finally then commits.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logDebug(e.getMessage());
			db.endTransaction();
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				// the catch above has already ended a failed transaction
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		return result;
	}

	/**
	 * 执行sql，返回一个整形结果，必须自己控制在第一行给出一个int类型的值
	 * 
	 * @param sql
	 *            操作sql语句
	 * @return 返回查询结果
	 */
	public int queryInt(String sql) {
		int result = 0;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				result = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.logDebug(e.getMessage());
			throw e;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @return 0
	 */
	public int execute(String sql) {
		return execute(sql, new Object[] {});
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @param params
	 *            绑定参数
	 * @return 0
	 */
	public int execute(String sql, Object[] params) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			Logger.logDebug(e.getMessage());
			db.endTransaction();
			throw e;
		} finally {
			if (db != null) {
				// the catch above has already ended a failed transaction
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
	}

	/**
	 * 查询.
	 * 
	 * @param sql
	 *            查询sql
	 * @param rowMapper
	 *            将每一行转换为对象
	 * @return 查询结果集合
	 */
	public List queryList(String sql, CursorMapper rowMapper) {
		Cursor cursor = null;
		List list = new ArrayList();
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor));
			}
		} catch (Exception e) {
			Logger.logDebug(e.getMessage());
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @return 0
	 */
	public int execute2(String sql) {
		return execute2(sql, new Object[] {});
	}

	/**
	 * 执行sql
	 * 
	 * @param sql
	 *            执行的sql语句
	 * @param params
	 *            绑定参数
	 * @return 0
	 */
	public int execute2(String sql, Object[] params) {
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.beginTransaction();
			db.execSQL(sql, params);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Logger.logDebug(e.getMessage());
			db.endTransaction();
			throw e;
		} finally {
			if (db != null) {
				// the catch above has already ended a failed transaction
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		return 0;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.logInfo("onCreate..." + db);
		// Runs only when the database file is first created; "if not exists" avoids an error if
		// the table is already there.
		db.execSQL("create table if not exists ip(id integer primary key AUTOINCREMENT,ip varchar(255),username varchar(255),groupname varchar(255))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
