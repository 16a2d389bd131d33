package com.caldefen.android.internal.vguard.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The library's "vguard" log database: one row per event, under the scan it belongs to.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        super(context, "vguard", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, scan_id TEXT, message TEXT, flag INTEGER, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addLog(String scanId, String message, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("scan_id", scanId);
        values.put("message", message);
        values.put("flag", flag ? 1 : 0);
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert("log", null, values);
    }
}
