/*
 * Creates and migrates a local SQLite schema through the SQLiteOpenHelper callbacks.
 * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored schema
 * version is below DATA_VERSION. onCreate builds every table in one pass. onUpgrade rebuilds
 * history, temphistory and indoorMapData by renaming, recreating, copying and dropping, and uses
 * tableIsExist to choose between rebuilding indoorMapData and creating it. SQLiteOpenHelper runs
 * each callback inside one transaction, so a failing statement leaves the old schema and version
 * in place.
 */
package com.galrinia.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * treadmill database helper
 */
public class TreadmillDatabaseHelper extends SQLiteOpenHelper {

    /**
     * This is the schema version stored in the database; a stored 1, 2 or 3 triggers onUpgrade,
     * and raising this number is what makes existing databases migrate. Each branch in onUpgrade
     * is chosen by oldVersion alone, so a new version needs its own branch there.
     */
    private static final int DATA_VERSION = 4;

    // the version argument is ignored; the schema version is always DATA_VERSION
    public TreadmillDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, DATA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every not null column must be given on insert, so only serial and distance may be
        // omitted, and id comes from autoincrement. onUpgrade recreates this exact definition, so
        // a column change here has to be repeated there.
        db.execSQL("create table history(id integer primary key autoincrement," +
                "rid integer not null," +
                "uid text not null," +
                "mid text not null," +
                "model text not null," +
                "runtime integer not null," +
                "calories integer not null," +
                "score text not null," +
                "datetime text not null," +
                "type text not null," +
                "serial text ," +            
                "distance integer ," +
                "steps integer not null," +
                "sportdata text not null," +
                "is_upload integer not null," +
                "mapid integer not null," +
                "refid integer not null," +
                "mTitle text not null," +
                "gid text not null," +
                "state text not null," +
                "device text not null," +
                "freetime text not null," +
                "count text not null," +
                "timestamp text not null," +
                "datatype text not null," +
                "is_calculated text not null);");
        
        // temphistory has the same columns and constraints as history, column for column, so one
        // column list fits both, as the two inserts in onUpgrade show.
        db.execSQL("create table temphistory(id integer primary key autoincrement," +
                "rid integer not null," +
                "uid text not null," +
                "mid text not null," +
                "model text not null," +
                "runtime integer not null," +
                "calories integer not null," +
                "score text not null," +
                "datetime text not null," +
                "type text not null," +
                "serial text ," +            
                "distance integer ," +
                "steps integer not null," +
                "sportdata text not null," +
                "is_upload integer not null," +
                "mapid integer not null," +
                "refid integer not null," +
                "mTitle text not null," +
                "gid text not null," +
                "state text not null," +
                "device text not null," +
                "freetime text not null," +
                "count text not null," +
                "timestamp text not null," +
                "datatype text not null," +
                "is_calculated text not null);");
        
        // All seven non-id columns are required text, and no column besides id is unique, so the
        // same model can be inserted more than once.
        db.execSQL("create table treadmil(id integer primary key autoincrement," +
                "model text not null," +
                "url text not null," +
                "image text not null," +
                "name text not null," +
                "manufacturer text not null," +
                "params text not null," +
                "remark text not null);");
        // The three totals have text affinity, so SQL sorting and comparison on them is by text;
        // for example, '9' sorts after '10'. uid is not unique, so several rows may exist for one
        // uid.
        db.execSQL("create table historySumData(id integer primary key autoincrement," +
                "distanceSum text not null," +
                "caloriesSum text not null," +
                "runtimeSum text not null," +
                "uid text not null);");
        // The map image is kept both as a BLOB in mapImg and as text in mapImage. onUpgrade
        // recreates this same definition in both of its indoorMapData branches.
        db.execSQL("create table indoorMapData(id integer primary key autoincrement," +
                "uid text not null," +
                "mid text not null," +
                "mapName text not null," +
                "mapNameEn text not null," +
                "mapData text not null," +
                "distance integer not null," +
                "hot integer not null," +
                "type integer not null," +
                "mType integer not null," +
                "mapImg BLOB not null," +
                "mapImage text not null," +
                "member integer not null);");
        // socialData, socialMyCreateData and socialMyJoindData share these ten columns, all
        // required, with province and type as integers and member as text.
        db.execSQL("create table socialData(id integer primary key autoincrement," +
                "uid text not null," +
                "gid text not null," +
                "name text not null," +
                "image text not null," +
                "city text not null," +
                "country text not null," +
                "province integer not null," +
                "type integer not null," +
                "member text not null);");
        db.execSQL("create table socialMyCreateData(id integer primary key autoincrement," +
                "uid text not null," +
                "gid text not null," +
                "name text not null," +
                "image text not null," +
                "city text not null," +
                "country text not null," +
                "province integer not null," +
                "type integer not null," +
                "member text not null);");
        db.execSQL("create table socialMyJoindData(id integer primary key autoincrement," +
                "uid text not null," +
                "gid text not null," +
                "name text not null," +
                "image text not null," +
                "city text not null," +
                "country text not null," +
                "province integer not null," +
                "type integer not null," +
                "member text not null);");
        // The two _update tables add summary, distance and signature to the social columns, all
        // required, so an insert must supply all twelve non-id columns.
        db.execSQL("create table socialData_update(id integer primary key autoincrement," +
                "uid text not null," +
                "gid text not null," +
                "name text not null," +
                "image text not null," +
                "city text not null," +
                "country text not null," +
                "province integer not null," +
                "type integer not null," +
                "member text not null," +
                "summary text not null," +
                "distance text not null," +
                "signature text not null);");
        db.execSQL("create table socialMyCreateData_update(id integer primary key autoincrement," +
                "uid text not null," +
                "gid text not null," +
                "name text not null," +
                "image text not null," +
                "city text not null," +
                "country text not null," +
                "province integer not null," +
                "type integer not null," +
                "member text not null," +
                "summary text not null," +
                "distance text not null," +
                "signature text not null);");

        // Only uid, pid and name are required; the other eight columns accept null.
        db.execSQL("create table plan_info(id integer primary key autoincrement," +
                "uid text not null," +
                "pid text not null," +
                "name text not null," +
                "level text ," +
                "image text ," +
                "type text ," +
                "training text," +
                "distance text," +
                "endtime text," +
                "count text," +
                "state text);");

        // Only uid and pid are required; the other seven columns accept null.
        db.execSQL("create table plan_detail_task(id integer primary key autoincrement," +
                "uid text not null," +
                "pid text not null," +
                "name text ," +
                "state text ," +
                "v text ," +
                "p text ," +
                "time text," +
                "signature text," +
                "t text);");
        // Holds an image BLOB keyed by uid and image_url; all three non-id columns are required,
        // so a row cannot be stored without image bytes.
        db.execSQL("create table fitshow_image_db(id integer primary key autoincrement," +
                "uid text not null," +
                "image_url text not null," +
                "image BLOB not null);");
        // Only uid and messageId are required; isHandlerMessage is the one integer column and all
        // the others are text.
        db.execSQL("create table personal_message_db(id integer primary key autoincrement," +
                "uid text not null," +
                "nickname text," +
                "image text ," +
                "content text ," +
                "state text ," +
                "createtime text ," +
                "flag text," +
                "messageId text not null," +
                "userId text,isHandlerMessage integer);");
        // Only uid is required; every other column, weight included, is nullable text, so ordering
        // by weight numerically needs a cast.
        db.execSQL("create table scale_db(id integer primary key autoincrement," +
                "uid text not null," +
                "weight text," +
                "datetime text ," +
                "weightid text," +
                "device text," +
                "state text ," +
                "setting text ," +
                "isupload text ," +
                "message text);");
        // Repeats every history column with the same constraints and appends seven nullable text
        // columns: score1 to score4, ip, speed and incline.
        db.execSQL("create table history_record_db(id integer primary key autoincrement," +
                "rid integer not null," +
                "uid text not null," +
                "mid text not null," +
                "model text not null," +
                "runtime integer not null," +
                "calories integer not null," +
                "score text not null," +
                "datetime text not null," +
                "type text not null," +
                "serial text ," +
                "distance integer ," +
                "steps integer not null," +
                "sportdata text not null," +
                "is_upload integer not null," +
                "mapid integer not null," +
                "refid integer not null," +
                "mTitle text not null," +
                "gid text not null," +
                "state text not null," +
                "device text not null," +
                "freetime text not null," +
                "count text not null," +
                "timestamp text not null," +
                "datatype text not null," +
                "is_calculated text not null," +
                "score1 text ," +
                "score2 text," +
                "score3 text ," +
                "score4 text, " +
                "ip text ," +
                "speed text, " +
                "incline text);");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version 1 database lacks the eight columns gid through is_calculated in history and
        // temphistory. Each table is renamed aside first because the new table needs the original
        // name; it is then recreated, filled, and the old copy dropped. A database at version 1
        // also falls through to the oldVersion <= 3 branch below.
        if ( oldVersion == 1) {
            db.execSQL("ALTER TABLE history RENAME TO history_temp");
            db.execSQL("ALTER TABLE temphistory RENAME TO temphistory_temp");
            db.execSQL("create table history(id integer primary key autoincrement," +
                    "rid integer not null," +
                    "uid text not null," +
                    "mid text not null," +
                    "model text not null," +
                    "runtime integer not null," +
                    "calories integer not null," +
                    "score text not null," +
                    "datetime text not null," +
                    "type text not null," +
                    "serial text ," +            
                    "distance integer ," +
                    "steps integer not null," +
                    "sportdata text not null," +
                    "is_upload integer not null," +
                    "mapid integer not null," +
                    "refid integer not null," +
                    "mTitle text not null," +
                    "gid text not null," +
                    "state text not null," +
                    "device text not null," +
                    "freetime text not null," +
                    "count text not null," +
                    "timestamp text not null," +
                    "datatype text not null," +
                    "is_calculated text not null);");
            db.execSQL("create table temphistory(id integer primary key autoincrement," +
                    "rid integer not null," +
                    "uid text not null," +
                    "mid text not null," +
                    "model text not null," +
                    "runtime integer not null," +
                    "calories integer not null," +
                    "score text not null," +
                    "datetime text not null," +
                    "type text not null," +
                    "serial text ," +            
                    "distance integer ," +
                    "steps integer not null," +
                    "sportdata text not null," +
                    "is_upload integer not null," +
                    "mapid integer not null," +
                    "refid integer not null," +
                    "mTitle text not null," +
                    "gid text not null," +
                    "state text not null," +
                    "device text not null," +
                    "freetime text not null," +
                    "count text not null," +
                    "timestamp text not null," +
                    "datatype text not null," +
                    "is_calculated text not null);");
            // Copies the eighteen columns from id to mTitle and fills each of the eight new not
            // null columns with "0". SQLite reads a double-quoted token that names no column as a
            // string literal. Row ids are copied as they are.
            db.execSQL("insert into history(id, rid, uid, mid,model,runtime,calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,"
                    + "mapid,refid,mTitle,gid,state,device,freetime,count,timestamp,datatype,is_calculated) select id, rid, uid, mid,model,runtime,"
                    + "calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,mapid,refid, mTitle,"
                    + "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\" from history_temp");
            // Performs the same eighteen-plus-eight column copy for temphistory.
            db.execSQL("insert into temphistory(id, rid, uid, mid,model,runtime,calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,"
                    + "mapid,refid,mTitle,gid,state,device,freetime,count,timestamp,datatype,is_calculated) select id, rid, uid, mid,model,runtime,"
                    + "calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,mapid,refid, mTitle ,"
                    + "\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\",\"0\"from temphistory_temp");
            // The old tables are dropped only after both copies have run, so a failed insert
            // aborts the upgrade transaction with the original tables still present.
            db.execSQL("DROP TABLE history_temp");
            db.execSQL("DROP TABLE temphistory_temp");
        }
        // Runs for stored versions 1, 2 and 3, so it also follows the version 1 rebuild above.
        // tableIsExist decides whether indoorMapData has rows to carry over or must be created
        // from scratch.
        if ( oldVersion<=3 ) {
            if (tableIsExist(db, "indoorMapData")) {
                db.execSQL("ALTER TABLE indoorMapData RENAME TO indoorMapData_temp");
                db.execSQL("create table indoorMapData(id integer primary key autoincrement," +
                        "uid text not null," +
                        "mid text not null," +
                        "mapName text not null," +
                        "mapNameEn text not null," +
                        "mapData text not null," +
                        "distance integer not null," +
                        "hot integer not null," +
                        "type integer not null," +
                        "mType integer not null," +
                        "mapImg BLOB not null," +
                        "mapImage text not null," +
                        "member integer not null);");
                // Copies every column except member from the old table, which must therefore
                // already have all twelve of them. member is set to "0", which integer affinity
                // stores as the number 0.
                db.execSQL("insert into indoorMapData(id, uid, mid, mapName,mapNameEn,mapData,distance,hot,type,mType,mapImg,mapImage,member)"
                        + " select id, uid, mid, mapName,mapNameEn,mapData,distance,hot,type,mType,mapImg,mapImage,\"0\" from indoorMapData_temp");
                db.execSQL("DROP TABLE indoorMapData_temp");
            } else {
                // When no earlier indoorMapData exists there is nothing to copy, so only the
                // current definition is created.
                db.execSQL("create table indoorMapData(id integer primary key autoincrement," +
                        "uid text not null," +
                        "mid text not null," +
                        "mapName text not null," +
                        "mapNameEn text not null," +
                        "mapData text not null," +
                        "distance integer not null," +
                        "hot integer not null," +
                        "type integer not null," +
                        "mType integer not null," +
                        "mapImg BLOB not null," +
                        "mapImage text not null," +
                        "member integer not null);");
            }
        }
    }
    
    /**
     * Returns whether sqlite_master lists a table with exactly the given name after trimming; null
     * gives false without a query. For example, " indoorMapData " is trimmed to "indoorMapData"
     * before it is bound to the ? parameter, and the match is case-sensitive.
     */
    private boolean tableIsExist(SQLiteDatabase db, String tableName) {
        boolean result = false;
        if (tableName == null) {
            return false;
        }
        Cursor cursor = null;
        cursor = db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name =? ",
                             new String[]{tableName.trim()});

        // count(*) yields exactly one row, so moveToNext succeeds even when no table matches, and
        // count is then 0.
        if (cursor.moveToNext()) {
            int count = cursor.getInt(0);
            if (count > 0) {
                result = true;
            }
        }
        // Closes the cursor before returning so it does not keep database resources open.
        cursor.close();
        return result;
    }
}
