package com.caldefen.android.internal.vguard.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldefen.android.ThreatRecord;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The library's log database "vguard": one row per entry (key, message, flag, time).
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "vguard";

	public static final String TABLE_LOGS = "logs";

	public static final String TABLE_REQUESTS = "requests";

	public static final String TABLE_THREATS = "threats";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_LOGS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT, message TEXT, flag INTEGER, time INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_REQUESTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, body TEXT, method INTEGER)");
		db.execSQL("CREATE TABLE " + TABLE_THREATS + " (id INTEGER PRIMARY KEY, record TEXT)");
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

	/**
	 * Queues a request for the server (sent by ProcessHttpRequestIntentService).
	 */
	public synchronized void addHttpRequest(HttpRequest request) {
		ContentValues values = new ContentValues();
		values.put("url", request.url);
		values.put("body", request.body);
		values.put("method", request.method);
		request.id = getWritableDatabase().insert(TABLE_REQUESTS, null, values);
	}

	public synchronized void removeHttpRequest(HttpRequest request) {
		getWritableDatabase().delete(TABLE_REQUESTS, "id = ?", new String[] { String.valueOf(request.id) });
	}

	/**
	 * The queued requests, oldest first.
	 */
	public synchronized ArrayList<HttpRequest> getHttpRequests() {
		ArrayList<HttpRequest> requests = new ArrayList<HttpRequest>();
		Cursor cursor = getReadableDatabase().query(TABLE_REQUESTS, null, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			HttpRequest request = new HttpRequest(cursor.getString(1), cursor.getString(2), cursor.getInt(3));
			request.id = cursor.getLong(0);
			requests.add(request);
		}
		cursor.close();
		return requests;
	}

	/**
	 * The threat records kept for the server, by their index.
	 */
	public synchronized ArrayList<ThreatRecord> getThreatRecords() {
		ArrayList<ThreatRecord> records = new ArrayList<ThreatRecord>();
		Cursor cursor = getReadableDatabase().query(TABLE_THREATS, new String[] { "record" }, null, null, null, null, "id");
		while (cursor.moveToNext()) {
			records.add(new Gson().fromJson(cursor.getString(0), ThreatRecord.class));
		}
		cursor.close();
		return records;
	}

	/**
	 * Stores the record under its index (a new one or in place of the one there).
	 */
	public synchronized void updateThreatRecord(ThreatRecord record) {
		ContentValues values = new ContentValues();
		values.put("id", record.index);
		values.put("record", new Gson().toJson(record));
		getWritableDatabase().replace(TABLE_THREATS, null, values);
	}
}
