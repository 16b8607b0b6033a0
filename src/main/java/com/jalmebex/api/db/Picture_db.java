package com.jalmebex.api.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.db.SunnySQLiteOpenHelper;
import com.jalmebex.api.httpapi.LoadImageAsync.MyImageBean;

/**
 * The picture table: LoadImage's stored images, keyed by name.
 */
public class Picture_db {
	private SQLiteDatabase db;
	private SunnySQLiteOpenHelper helper;

	public Picture_db(Context context) {
		helper = new SunnySQLiteOpenHelper(context, "sunny_db", null, 0);
	}

	public boolean find(String name) {
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select id from picture where pname=?", new String[]{name});
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;
	}

	/** The newest image stored under this name, or null. */
	public MyImageBean selectPicture(String name) {
		MyImageBean bean = null;
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select pname,picture from picture where pname=? order by id desc limit 1",
				new String[]{name});
		if (cursor.moveToNext()) {
			bean = new MyImageBean();
			bean.setImageName(cursor.getString(0));
			bean.setImage(cursor.getBlob(1));
		}
		cursor.close();
		return bean;
	}

	/** Stores the image, replacing an earlier one of the same name. */
	public void addPicture(MyImageBean bean) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from picture where pname=?", new Object[]{bean.getImageName()});
		db.execSQL("insert into picture(pname,picture) values (?,?)",
				new Object[]{bean.getImageName(), bean.getImage()});
	}

	/** Removes every stored image. */
	public void deleteAllPictures() {
		db = helper.getWritableDatabase();
		db.execSQL("delete from picture");
	}
}
