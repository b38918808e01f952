/*
 * Reads and writes per-date usage rows in the internetDataUsage table created by
 * UsageDatabaseHelper. Every public method opens a writable database, runs one query or write, and
 * closes it in a finally block, so calls are independent and need no set order, though they all
 * share the single database field. Columns are read by position: 1 is date, 2 mobile, 3 wifi, 4
 * total. Failures are logged and swallowed, so callers get 0.0, a partial or empty list, or no
 * write instead of an exception.
 */
package com.telnoto.internetspeedmeter.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UsageDataStore  {

	private SQLiteDatabase database;
	private UsageDatabaseHelper helper;
	private Context context;

	public UsageDataStore(Context context) {
		super();
		this.context = context;
		helper = new UsageDatabaseHelper(this.context);
	}
	
	/**
	 * Any failure to open is ignored here; the caller's own try block then catches the error
	 * raised when it uses database.
	 */
	private void openDatabase() {
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) {
		}
	}

	private void closeDatabase() {
		try {
			database.close();
		} catch (Exception e) {
		}
	}


	/**
	 * Returns the wifiData column (index 3) of the row with this date; if several rows match, the
	 * last one read wins, and with no match the result stays 0.0.
	 */
	public Double getWifiData(String date) {
		Double data = 0.0;
		openDatabase();
		try {
			String query = "SELECT * from internetDataUsage WHERE date  = ?";
			Cursor cursor = database.rawQuery(query, new String[]{date});
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				data = cursor.getDouble(3);
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return data;
	}

	/**
	 * Collects the date column (index 1) of every row, one entry per row, in the order the cursor
	 * returns them.
	 */
	public List<String> getDates() {
		openDatabase();
		List<String> dates = new ArrayList<String>();
		try {
			String query = "select * from internetDataUsage";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				dates.add(cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return dates;
	}

	/**
	 * Overwrites the three usage columns of every row with this date; if no row matches, nothing
	 * is written, so a new date needs insertUsage first.
	 */
	public void updateUsage(String date, String mobileData, String wifiData, String totalData) {
		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("mobileData", mobileData);
			values.put("wifiData", wifiData);
			values.put("totalData", totalData);
			database.update("internetDataUsage",values,"date = ?", new String[]{date});
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally {
			closeDatabase();
		}
	}

	/**
	 * Same lookup as getWifiData but on mobileData (index 2); for example, two rows for one date
	 * holding 1.5 and then 2.0 give 2.0.
	 */
	public Double getMobileData(String date) {
		Double data = 0.0;
		openDatabase();
		try {
			String query = "SELECT * from internetDataUsage WHERE date  = ?";
			Cursor cursor = database.rawQuery(query, new String[]{date});
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				data = cursor.getDouble(2);
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return data;
	}

	public List<Double> getMobileDataList() {
		openDatabase();
		List<Double> mobileData = new ArrayList<Double>();
		try {
			String query = "select * from internetDataUsage";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				mobileData.add(cursor.getDouble(2));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return mobileData;
	}

	/**
	 * Adds a new row without checking for an existing one with the same date; duplicates then make
	 * the single-date getters return whichever matching row the cursor yields last.
	 */
	public void insertUsage(String date, String mobileData, String wifiData, String totalData) {
		openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("mobileData", mobileData);
			values.put("wifiData", wifiData);
			values.put("totalData", totalData);
			database.insert("internetDataUsage", null, values);
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally {
			closeDatabase();
		}
	}

	/**
	 * One totalData value (index 4) per row; the values were stored as text and are read back as
	 * doubles.
	 */
	public List<Double> getTotalDataList() {
		openDatabase();
		List<Double> totalData = new ArrayList<Double>();
		try {
			String query = "select * from internetDataUsage";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				totalData.add(cursor.getDouble(4));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return totalData;
	}

	public List<Double> getWifiDataList() {
		openDatabase();
		List<Double> wifiData = new ArrayList<Double>();
		try {
			String query = "select * from internetDataUsage";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			for(int i=0; i<cursor.getCount(); i++ ){
				wifiData.add(cursor.getDouble(3));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Log.e("exception", e.getMessage());
		} 
		finally
		{
			closeDatabase();
		}
		return wifiData;
	}


}
