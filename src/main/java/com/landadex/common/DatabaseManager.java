/*
 * Creates the local SQLite schema: a themes table with scheduling, version and hit-count columns,
 * a hits table of dated entries, and a facebook table of hash strings. Any version change drops
 * all three tables and rebuilds them, so stored rows are lost.
 */
package com.landadex.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, wiping all three
	 * tables.
	 */
	private static final int DATABASE_VERSION = 3;
	private static final String DATABASE_NAME = "themes.db";

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String query = "CREATE TABLE themes (id INTEGER PRIMARY KEY, name TEXT, company TEXT, "
				+ "path TEXT, color TEXT, frequency INTEGER, "
				+ "action_link TEXT, active INTEGER, start_date INTEGER, end_date INTEGER, "
				+ "start_time INTEGER, end_time INTEGER, version INTEGER, hits INTEGER)";
		
		Utils.log(query);
		db.execSQL(query);
		
		// Ids are assigned by SQLite; date and time are stored as text.
		query = "CREATE TABLE hits (id INTEGER PRIMARY KEY AUTOINCREMENT, ad_id INTEGER, date TEXT, time TEXT)";
		Utils.log(query);
		db.execSQL(query);
		
		query = "CREATE TABLE facebook (id INTEGER PRIMARY KEY AUTOINCREMENT, md5 TEXT)";
		Utils.log(query);
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older tables if they exist
		db.execSQL("DROP TABLE IF EXISTS themes");
		// All three tables are dropped whatever the old and new versions are.
		db.execSQL("DROP TABLE IF EXISTS hits");
		db.execSQL("DROP TABLE IF EXISTS facebook");
		// Create tables again
		onCreate(db);
	}

}
