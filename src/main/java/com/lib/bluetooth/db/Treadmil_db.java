/*
 * Stores and looks up machine details in the treadmil table of sunny_db through
 * SunnySQLiteOpenHelper. Each call opens the database, runs one parameterised statement and closes
 * it again.
 */
package com.lib.bluetooth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.SunnySQLiteOpenHelper;
import com.lib.bluetooth.bean.ThreadmilModel;

/**
 * The treadmil table: machine details from device.php getdetail, one row per model.
 */
public class Treadmil_db {
	private SunnySQLiteOpenHelper helper;

	public Treadmil_db(Context context) {
		helper = new SunnySQLiteOpenHelper(context, "sunny_db", null, 0);
	}

	public void add(String model, String url, String image, String name,
			String manufacturer, String remark, String params) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Values bind to the ? placeholders in order, so the array must follow the column list.
		db.execSQL("insert into treadmil(model,url,image,name,manufacturer,remark,params) values (?,?,?,?,?,?,?)",
				new Object[] { model, url, image, name, manufacturer, remark, params });
		db.close();
	}

	/** The row of this model, or null. */
	public ThreadmilModel queryObj(String model) {
		ThreadmilModel obj = null;
		SQLiteDatabase db = helper.getWritableDatabase();
		// limit 1 returns at most the first row for the model; with no row, obj stays null.
		Cursor cursor = db.rawQuery(
				"select image,name,manufacturer from treadmil where model=? limit 1",
				new String[] { model });
		if (cursor.moveToNext()) {
			// Columns come back in select order, image, name, manufacturer, which is the
			// constructor's order.
			obj = new ThreadmilModel(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}
		cursor.close();
		db.close();
		return obj;
	}
}
