package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The fitshow_image_db table: downloaded images as PNG bytes, keyed by the uid and a key made
 * from the image URL. A logged-out uid is stored as "null", as the other DAOs bind it.
 */
public class FitShow_image_DB {
    private SQLiteDatabase db;
    private SunnySQLiteOpenHelper helper;

    public FitShow_image_DB(Context context) {
        helper = new SunnySQLiteOpenHelper(context, "sunny_db", null, 0);
    }

    /** Stores the image, replacing the uid's earlier row for this key. */
    public void add(String uid, String key, byte[] image) {
        db = helper.getWritableDatabase();
        db.execSQL("delete from fitshow_image_db where uid=? and image_url=?", new Object[]{"" + uid, key});
        db.execSQL("insert into fitshow_image_db(uid,image_url,image) values (?,?,?)",
                new Object[]{"" + uid, key, image});
    }

    public boolean find(String uid, String key) {
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select id from fitshow_image_db where uid=? and image_url=?",
                new String[]{"" + uid, key});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /** The newest bytes stored for this key, or null. */
    public byte[] selectImage(String key) {
        byte[] image = null;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select image from fitshow_image_db where image_url=? order by id desc limit 1",
                new String[]{key});
        if (cursor.moveToNext()) {
            image = cursor.getBlob(0);
        }
        cursor.close();
        return image;
    }
}
