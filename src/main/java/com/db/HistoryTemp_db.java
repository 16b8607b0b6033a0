/*
 * Keeps at most one in-progress workout record per uid in the temphistory table. add replaces the
 * uid's row with the full entity; no_up reads back the newest row for the uid whose is_upload is
 * 1; delete_info drops the uid's rows. Each method asks the helper for a writable database and
 * keeps it in the shared db field. The three methods work on rows only by uid, so the uid on the
 * entity passed to add must be the same value later passed to no_up and delete_info.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bean.HistoryItemEntity;

/**
 * The temphistory table: the latest state of the running workout, saved while it runs, so a
 * record cut off by a crash can still be loaded into history. One row per uid.
 */
public class HistoryTemp_db {
    private SQLiteDatabase db;
    private SunnySQLiteOpenHelper helper;

    public HistoryTemp_db(Context context) {
        // The DAOs shown all open the same "sunny_db" file through SunnySQLiteOpenHelper, so they
        // read and write one shared schema.
        helper = new SunnySQLiteOpenHelper(context, "sunny_db", null, 0);
    }

    /** Replaces the uid's temporary record with this one. */
    public void add(HistoryItemEntity Entity) {
        db = helper.getWritableDatabase();
        // Deleting first is what keeps a single row per uid. The delete and the insert are not in
        // one transaction, so if the insert throws, the uid is left with no temporary row.
        db.execSQL("delete from temphistory where uid=?", new Object[]{Entity.getUid()});
        // The 25 column names and the 25 values in the array are matched by position. A new column
        // must go into both lists at the same place, or values land in the wrong columns.
        db.execSQL(
                "insert into temphistory(rid,uid,mid,model,runtime,calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,mapid,refid,mTitle,gid,state,device,freetime,count,timestamp,datatype,is_calculated) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{Entity.getRid(), Entity.getUid(), Entity.getMid(),
                        Entity.getModel(), Entity.getRuntime(), Entity.getCalories(),
                        Entity.getScore(), Entity.getDatetime(), Entity.getType(),
                        Entity.getSerial(), Entity.getDistance(), Entity.getSteps(),
                        Entity.getSportData(), Entity.getIs_upload(), Entity.getMapid(),
                        Entity.getRefid(), Entity.getmTitle(), Entity.getGid(), Entity.getState(),
                        Entity.getDevice(), Entity.getFreetime(), Entity.getCount(), Entity.getTimestamp(),
                        Entity.getDatatype(), Entity.getIs_calculated()});
    }

    /** The uid's pending temporary record (is_upload 1), or null. */
    public HistoryItemEntity no_up(String uid) {
        HistoryItemEntity Entity = null;
        db = helper.getWritableDatabase();
        // A row whose is_upload is anything but 1 is never returned, so no_up gives null for it.
        // The ordering takes the highest id if more than one row exists.
        Cursor cursor = db.rawQuery(
                "select * from temphistory where uid=? and is_upload=1 order by id desc limit 1",
                new String[]{uid});
        if (cursor.moveToNext()) {
            Entity = new HistoryItemEntity();
            // Columns are looked up by name, so the order of "select *" does not matter. A column
            // missing from the table gives index -1, and the getter then throws.
            Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            Entity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            Entity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            Entity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            Entity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            Entity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            Entity.setType(cursor.getString(cursor.getColumnIndex("type")));
            Entity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            Entity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            Entity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            Entity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            Entity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            Entity.setMapid(cursor.getInt(cursor.getColumnIndex("mapid")));
            Entity.setRefid(cursor.getInt(cursor.getColumnIndex("refid")));
            Entity.setmTitle(cursor.getString(cursor.getColumnIndex("mTitle")));
            Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
            Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
            Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
            Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        // The cursor is closed whether or not a row was found; Entity stays null when none was.
        cursor.close();
        return Entity;
    }

    /** 清除临时记录: the uid's temporary records are removed. */
    public void delete_info(String uid) {
        db = helper.getWritableDatabase();
        db.execSQL("delete from temphistory where uid=?", new Object[]{uid});
    }
}
