/*
 * Creates the single internetDataUsage table on first open and, whenever the version number rises,
 * drops and recreates it, discarding every stored row.
 */
package com.telnoto.internetspeedmeter.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UsageDatabaseHelper extends SQLiteOpenHelper{

	private static String DATABASE_NAME = "InternetSpeedMeter.db";
	private static int DATABASE_VERSION = 1;
	public UsageDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null,DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order here fixes the indexes UsageDataStore reads: id 0, date 1 (no declared
		// type), mobileData 2, wifiData 3, totalData 4.
		String query = "create table internetDataUsage ( id integer primary key autoincrement, date, mobileData text, wifiData text ,  totalData text );";
		db.execSQL(query);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String query = "Drop Table internetDataUsage";
		db.execSQL(query);
		onCreate(db);
	}

}
