package com.caldefen.android.internal.vguard.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's log database "vguard": one row per entry (key, message, flag, time).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "vguard";

	public static final String TABLE_LOGS = "logs";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, message TEXT, flag INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Adds one entry: the key it is filed under (a tag or scan id, may be null), its text and
	 * its flag.
	 */
	public synchronized void addLog(String key, String message, boolean flag) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("message", message);
		values.put("flag", flag ? 1 : 0);
		values.put("time", System.currentTimeMillis());
		getWritableDatabase().insert(TABLE_LOGS, null, values);
	}
}
