/*
 * Stores the maps a user has downloaded in the indoorMapData table, one row per uid and mid. add
 * calls find first, so a pair already present is left as it is and the new bean is dropped rather
 * than updated. select rebuilds IndoorMapDataBean objects from every row of a uid, and delete_info
 * removes one uid and mid pair. Each method reopens the writable database through the shared
 * helper.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlanor.bean.IndoorMapDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The indoorMapData table: the online maps a user has downloaded, with their image bytes.
 * distance holds sumDistance, mType drawerType and mapImage the image URL.
 */
public class MapData_db {
    private SQLiteDatabase db;
    private SunnySQLiteOpenHelper helper;

    public MapData_db(Context context) {
        helper = new SunnySQLiteOpenHelper(context, "sunny_db", null, 0);
    }

    /** Inserts the map unless the uid already holds this mid. */
    public void add(IndoorMapDataBean bean) {
        // The check and the insert are two separate statements with no transaction, so two
        // concurrent adds for the same pair could both insert.
        if (!find(bean.getUid(), bean.getMid())) {
            db = helper.getWritableDatabase();
            // The column list and the value array are matched by position. mapImg takes the image
            // bytes, and select reads them back with getBlob.
            db.execSQL(
                    "insert into indoorMapData(uid,mid,mapName,mapNameEn,mapData,distance,hot,type,mType,mapImg,mapImage,member) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{bean.getUid(), bean.getMid(), bean.getMapName(), bean.getMapNameEn(),
                            bean.getMapData(), bean.getSumDistance(), bean.getHot(), bean.getType(),
                            bean.getDrawerType(), bean.getMapImg(), bean.getImageUrl(), bean.getMember()});
        }
    }

    /** The uid's maps in the order they were added. */
    public List<IndoorMapDataBean> select(String uid) {
        List<IndoorMapDataBean> list = new ArrayList<>();
        db = helper.getWritableDatabase();
        // "order by id" sorts by ascending row id, so maps come back in insertion order. The "" +
        // uid concatenation turns a null uid into the string "null".
        Cursor cursor = db.rawQuery("select * from indoorMapData where uid=? order by id", new String[]{"" + uid});
        while (cursor.moveToNext()) {
            // The constructor arguments are positional. Reordering them, or the constructor's
            // parameters, silently swaps values, for example distance and type, which are both
            // ints.
            list.add(new IndoorMapDataBean(cursor.getInt(cursor.getColumnIndex("uid")),
                    cursor.getInt(cursor.getColumnIndex("mid")),
                    cursor.getString(cursor.getColumnIndex("mapData")),
                    cursor.getString(cursor.getColumnIndex("mapImage")),
                    cursor.getInt(cursor.getColumnIndex("distance")),
                    cursor.getString(cursor.getColumnIndex("mapName")),
                    cursor.getString(cursor.getColumnIndex("mapNameEn")),
                    cursor.getInt(cursor.getColumnIndex("type")),
                    cursor.getInt(cursor.getColumnIndex("hot")),
                    cursor.getBlob(cursor.getColumnIndex("mapImg")),
                    cursor.getInt(cursor.getColumnIndex("mType")),
                    cursor.getInt(cursor.getColumnIndex("member"))));
        }
        cursor.close();
        return list;
    }

    public boolean find(int uid, int mid) {
        db = helper.getWritableDatabase();
        // The int uid and mid are bound as strings; SQLite still compares them with the stored
        // values.
        Cursor cursor = db.rawQuery("select id from indoorMapData where uid=? and mid=?",
                new String[]{"" + uid, "" + mid});
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    public void delete_info(String uid, int mid) {
        db = helper.getWritableDatabase();
        db.execSQL("delete from indoorMapData where uid=? and mid=?", new Object[]{uid, mid});
    }
}
