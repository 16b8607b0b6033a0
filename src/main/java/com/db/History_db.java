/*
 * Stores and reads workout history records in a SQLite table named history, mapping each row to
 * and from HistoryItemEntity by column name. Every query and update takes its handle from the
 * helper and keeps it in the shared db field. Some methods close that handle when they finish, so
 * others first test isOpen and reopen if needed. Several flows span calls: tempDataLoad feeds add,
 * which checks find before inserting; getFastItemEntityList, setCountItemEntityList and
 * clearCountItem move is_calculated between 0 and 16; getPunchCardItemEntity and
 * update_getPunchCardItemEntity work through gid.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bean.HistoryItemEntity;
import com.utils.HistoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Most calls overwrite the db, itemEntity and cursor fields, and nothing here synchronizes them,
 * so calls from separate threads on one instance would share them.
 */
public class History_db {
    /**
     * Kept from the constructor; the methods use only the helper built from it.
     */
    Context context;
    /**
     * Shared handle, replaced on most calls; no_up, maxid_minid, find(HistoryItemEntity),
     * getLongestItemEntity, getCalorieItemEntity, getStepItemEntity and getFastestItemEntity close
     * it, which is why the reusing methods check isOpen before touching it.
     */
    private SQLiteDatabase db;
    /**
     * Source of every database handle; a method that finds db closed calls getWritableDatabase
     * again to get one it can use.
     */
    private SunnySQLiteOpenHelper helper;

    /**
     * The constructor only builds the helper; the first handle is taken by whichever method runs
     * first.
     */
    public History_db(Context context) {
        this.context = context;
        helper = new SunnySQLiteOpenHelper(context, "sunny_db",
                null, 0);

    }

    /**
     * Inserts one record unless a row with the same rid and uid already exists, so calling add
     * twice with one entity stores a single row.
     */
    public void add(HistoryItemEntity Entity) {
        if (!find(Entity)) {
            // find closes the shared handle before returning, so a fresh handle is fetched here
            // rather than reusing db.
            db = helper.getWritableDatabase();
            // Column names and getter arguments are matched by position, so a new column needs its
            // placeholder and its argument at the same index in both lists.
            db.execSQL(
                    "insert into history(rid,uid,mid,model,runtime,calories,score,datetime,type,serial,distance,steps,sportdata,is_upload,mapid,refid,mTitle,gid,state,device,freetime,count,timestamp,datatype,is_calculated) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{Entity.getRid(), Entity.getUid(), Entity.getMid(),
                            Entity.getModel(), Entity.getRuntime(), Entity.getCalories(),
                            Entity.getScore(), Entity.getDatetime(), Entity.getType(),
                            Entity.getSerial(), Entity.getDistance(), Entity.getSteps(),
                            Entity.getSportData(), Entity.getIs_upload(), Entity.getMapid(),
                            Entity.getRefid(), Entity.getmTitle(), Entity.getGid(), Entity.getState(),
                            Entity.getDevice(), Entity.getFreetime(), Entity.getCount(), Entity.getTimestamp(),
                            Entity.getDatatype(), Entity.getIs_calculated()});
        }
    }

    /**
     * Returns every record of one uid, newest datetime first; mTitle comes from its stored column,
     * while mapid and refid are not read and keep the entity's defaults.
     */
    public List<HistoryItemEntity> select(String uid) {
        List<HistoryItemEntity> list = new ArrayList<>();
        // A null uid returns an empty list; Android's bind step rejects null string arguments, so
        // this check keeps the query from throwing.
        if (uid != null) {
            // The open handle is reused when present and is only fetched when the field is unset
            // or closed.
            if (null == db || !db.isOpen()) {
                db = helper.getWritableDatabase();
            }

            Cursor cursor = db
                    .rawQuery(
                            " select * from history where uid = ? order by datetime desc",
                            new String[]{uid});

            // Each column is looked up by name, so the mapping does not depend on column order in
            // the table but does need every named column to exist.
            while (cursor.moveToNext()) {
                HistoryItemEntity Entity = new HistoryItemEntity();
                // rid is read as text while uid and mid are read as integers, matching the
                // parameter types of the entity's setters.
                Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
                Entity.setmTitle(cursor.getString(cursor.getColumnIndex("mTitle")));
                Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
                Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
                Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
                Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
                Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
                list.add(Entity);
            }
            // Only the cursor is closed; the database handle stays open for the methods that reuse
            // it.
            cursor.close();

        }
        return list;

    }

    /**
     * Matches on uid and the exact datetime text, so every row sharing that pair gets the new rid
     * and is_upload 0, and no match leaves the table unchanged.
     */
    public void update_info(String rid, String uid, String datetime) {
        db = helper.getWritableDatabase();
        db.execSQL(
                "update history set is_upload=0, rid=? where uid=? and datetime=?",
                new Object[]{rid, uid, datetime});

    }

    /**
     * Lists the uid's rows whose is_upload is 1, newest first, and closes the shared handle before
     * returning.
     */
    public List<HistoryItemEntity> no_up(String uid) {
        List<HistoryItemEntity> list = new ArrayList<>();

        db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "select * from history where uid = ? and is_upload=1 order by datetime desc",
                        new String[]{uid});
        while (cursor.moveToNext()) {
            HistoryItemEntity Entity = new HistoryItemEntity();
            Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
            // mapid and refid are filled here and in no other reader of this class.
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
            list.add(Entity);
        }
        cursor.close();
        // After this close, the next method that checks isOpen sees false and takes a new handle.
        db.close();
        return list;
    }

    /**
     * Removes the uid's row with this rid; with no match nothing is deleted.
     */
    public void delete_info(String uid, String rid) {

        db = helper.getWritableDatabase();
        db.execSQL(
                "delete from  history where uid = ? and rid=?",
                new Object[]{uid, rid});
    }

    /**
     * type must be non-null because equals is called on it; -1 widens the delete to every type of
     * the uid. In both branches, rows whose is_upload is 1 survive, the same rows no_up lists, and
     * rows with a NULL is_upload also survive because NULL != 1 is not true in SQL.
     */
    public void delete_all(String uid, String type) {

        db = helper.getWritableDatabase();
        if (type.equals("-1"))
            db.execSQL(
                    "delete from  history where uid = ? and is_upload != 1 ",
                    new Object[]{uid});
        else
            db.execSQL(
                    "delete from  history where uid = ? and is_upload != 1 and type = ?",
                    new Object[]{uid, type});
    }

    /**
     * Returns the uid's rows whose datetime lies strictly between startTime and endTime, so a
     * record at exactly either bound is left out. There is no order by, so callers can't rely on
     * row order, and mTitle, mapid and refid stay unfilled.
     */
    public List<HistoryItemEntity> select_week(String startTime, String endTime,
                                               String uid) {
        List<HistoryItemEntity> list = new ArrayList<>();
        if (null == db || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        // The three bind values go in the order start, end, uid to match the placeholders;
        // swapping them changes the filter without any error.
        Cursor cursor = db
                .rawQuery(
                        "select * from history where datetime > ?  and  datetime <?  and uid=?",
                        new String[]{startTime, endTime, uid});

        while (cursor.moveToNext()) {
            HistoryItemEntity Entity = new HistoryItemEntity();
            Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
            Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
            Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
            Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
            Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
            list.add(Entity);
        }
        cursor.close();
        return list;

    }

    /**
     * Appends to the caller's list and returns that same list, so entries already in it stay ahead
     * of the new ones, and a null list fails as soon as a row is found.
     */
    public List<HistoryItemEntity> HistoryTypeList(String type, String uid,
                                                   List<HistoryItemEntity> list) {
        Cursor cursor = null;
        if (null == db || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        Log.i("wyj", "运动类型:" + type);
        // type -1 selects all types of the uid; any other value must equal the type column
        // exactly, and a null type throws on equals.
        if (type.equals("-1"))
            cursor = db
                    .rawQuery(
                            "select * from history where uid = ? order by datetime desc",
                            new String[]{uid});
        else
            cursor = db
                    .rawQuery(
                            "select * from history where type = ? and  uid=? order by datetime desc",
                            new String[]{type, uid});

        while (cursor.moveToNext()) {
            HistoryItemEntity Entity = new HistoryItemEntity();
            Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
            // mTitle is derived from the datetime set just above rather than read from its column,
            // so this call must stay after setDatetime or it would receive a datetime not yet set.
            Entity.setmTitle(HistoryUtil.time_title(Entity.getDatetime()));
            Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
            Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
            Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
            Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));

            list.add(Entity);
        }
        cursor.close();
        return list;

    }

    /**
     * Same queries and mapping as HistoryTypeList, including the derived mTitle, but builds and
     * returns a new list instead of filling one passed in.
     */
    public List<HistoryItemEntity> HistorySportTypeList(String type, String uid) {
        List<HistoryItemEntity> list = new ArrayList<>();
        Cursor cursor = null;
        if (null == db || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        if (type.equals("-1"))
            cursor = db.rawQuery("select * from history where uid = ? order by datetime desc", new String[]{uid});
        else
            cursor = db.rawQuery("select * from history where type = ? and  uid=? order by datetime desc", new String[]{type, uid});

        while (cursor.moveToNext()) {
            HistoryItemEntity Entity = new HistoryItemEntity();
            Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
            Entity.setmTitle(HistoryUtil.time_title(Entity.getDatetime()));
            Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
            Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
            Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
            Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
            list.add(Entity);
        }
        cursor.close();
        return list;
    }

    // 获取用户运动记录id的最大值和最小值
    public String[] maxid_minid(String uid) {

        // Slot 0 receives max(rid) and slot 1 min(rid) for the uid; an aggregate without group by
        // gives exactly one row, so the loop body runs once.
        String[] res = new String[2];
        db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery("select max(rid),min(rid)  from history where uid = ?",
                        new String[]{uid});
        while (cursor.moveToNext()) {
            res[0] = cursor.getString(0);
            res[1] = cursor.getString(1);
        }

        db.close();
        cursor.close();
        return res;
    }

    // 获取所有运动的记录id
    public ArrayList<String> user_rids(String uid) {

        // Collects the rid of every row of the uid in the order SQLite returns them, since the
        // query has no order by; the database stays open afterwards.
        ArrayList<String> rids = new ArrayList<>();
        db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery("select * from history where uid = ?",
                        new String[]{uid});
        while (cursor.moveToNext()) {
            rids.add(cursor.getString(cursor.getColumnIndex("rid")));
        }
        cursor.close();

        return rids;
    }

    // 根据uid和时间获取distanceSum_timeSum
    public HistoryItemEntity distanceSum_timeSum(String uid, String date,
                                                 String type) {
        // Only distance and runtime of the returned entity are set; its other fields keep their
        // defaults.
        HistoryItemEntity ds = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        Cursor cursor = null;
        // A null type or -1 sums over all types. The date is wrapped in % on both sides, so it
        // matches anywhere inside datetime: a fragment such as a year-month prefix selects every
        // record whose datetime contains it.
        if (type == null || type.equals("-1"))
            cursor = db
                    .rawQuery(
                            "select sum(distance),sum(runtime)  from history where uid = ? and datetime like  ?",
                            new String[]{uid, "%" + date + "%"});
        else
            cursor = db
                    .rawQuery(
                            "select sum(distance),sum(runtime)  from history where uid = ? and datetime like  ? and type  = ?",
                            new String[]{uid, "%" + date + "%", type});
        // sum over no matching rows still gives one row holding NULL, so the loop runs once even
        // for a uid with no records.
        while (cursor.moveToNext()) {
            ds.setDistance(cursor.getInt(0));
            ds.setRuntime(cursor.getInt(1));
        }
        cursor.close();
        return ds;
    }

    // 根据uid和时间获取distance_runtime_calories_Sum
    public HistoryItemEntity distance_runtime_calories_Sum(String uid,
                                                           String date, String type) {
        // Same filters as distanceSum_timeSum, with sum(calories) added as column 2 and copied
        // into calories.
        db = helper.getWritableDatabase();
        HistoryItemEntity ds = new HistoryItemEntity();
        Cursor cursor = null;
        if (type == null || type.equals("-1"))
            cursor = db
                    .rawQuery(
                            "select sum(distance),sum(runtime),sum(calories)  from history where uid = ? and datetime like  ?",
                            new String[]{uid, "%" + date + "%"});
        else
            cursor = db
                    .rawQuery(
                            "select sum(distance),sum(runtime),sum(calories)  from history where uid = ? and datetime like  ? and type  = ?",
                            new String[]{uid, "%" + date + "%", type});
        while (cursor.moveToNext()) {
            ds.setDistance(cursor.getInt(0));
            ds.setRuntime(cursor.getInt(1));
            ds.setCalories(cursor.getInt(2));
        }
        cursor.close();
        return ds;
    }

    // 根据uid获取distance_runtime_calories_Sum
    public HistoryItemEntity distance_runtime_calories_Sum(String uid) {
        // Totals over every record of the uid, with no type or date filter.
        db = helper.getWritableDatabase();
        HistoryItemEntity ds = new HistoryItemEntity();
        Cursor cursor = db
                .rawQuery(
                        "select sum(distance),sum(runtime),sum(calories)  from history where uid = ?",
                        new String[]{uid});
        while (cursor.moveToNext()) {
            ds.setDistance(cursor.getInt(0));
            ds.setRuntime(cursor.getInt(1));
            ds.setCalories(cursor.getInt(2));
        }
        cursor.close();
        return ds;
    }

    /**
     * Two duplicate checks run in sequence: this one on uid and datetime cut at the last colon,
     * then add's own check on rid and uid, so a record is stored only if neither finds a match.
     */
    public void tempDataLoad(HistoryItemEntity historyItemEntity) {
        db = helper.getWritableDatabase();
        if (!find(historyItemEntity.getUid(), historyItemEntity.getDatetime())) {
            add(historyItemEntity);
        }
    }

    /**
     * Matches rows of the uid whose datetime contains the given datetime cut just after its last
     * colon, so the part after it is ignored: 10:20:30 gives the pattern %10:20:% and a stored
     * 10:20:59 counts as the same record. With no colon, lastIndexOf gives -1, the cut keeps
     * nothing, and %% matches any non-null datetime of the uid.
     */
    public boolean find(int uid, String datetime) {
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select * from history where uid =? and datetime like ?",
                new String[]{uid + "",
                        "%" + datetime.substring(0, datetime.lastIndexOf(":") + 1) + "%"});
        // Only existence matters, so one moveToNext is enough, and the cursor is closed on both
        // paths while the database stays open.
        if (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Reports whether a row with the entity's rid and uid exists. Both values are turned into text
     * with + "", so a null rid is searched as the text null. Unlike the other find, this one
     * closes the shared database on both paths.
     */
    public boolean find(HistoryItemEntity entity) {
        db = helper.getWritableDatabase();
        Cursor cursor = db
                .rawQuery("select * from history where rid=? and uid=?",
                        new String[]{entity.getRid() + "",
                                entity.getUid() + ""});
        if (cursor.moveToNext()) {
            cursor.close();
            db.close();
            return true;
        }
        cursor.close();
        db.close();
        return false;
    }

    /**
     * Result holder for the best-record getters; each getter assigns a new entity, so an object
     * returned earlier is not changed by a later call.
     */
    private HistoryItemEntity itemEntity;
    /**
     * Cursor shared by the getters that assign it; the final close in getFarthesItemEntity acts on
     * whatever cursor this field last held.
     */
    private Cursor cursor;

    // 跑的最远运动单条数据
    public HistoryItemEntity getFarthesItemEntity(String[] type,
                                                  String uid) {
        // Keeps a running maximum across all given types: a row replaces the held one only when
        // its distance is strictly greater than the best so far. Example: type a with distances
        // 300 and 500 and type b with 400 gives 300, then 500, and b's 400 is skipped, so a's 500
        // row is returned.
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        // The best distance starts at 0 and is shared across every type, so the result is the
        // maximum over all listed types, not one per type.
        int distance = 0;
        boolean found = false;
        for (int i = 0; i < type.length; i++) {

            cursor = db.rawQuery(
                    "select * from history where type=? and uid=? order by distance asc",
                    new String[]{type[i], uid});
            // A type with no rows is skipped before found is set, so found becomes true only if at
            // least one type had rows.
            if (cursor.getCount() == 0) {
                cursor.close();
                continue;
            }
            found = true;
            while (cursor.moveToNext()) {
                // Strict > means the first row met at the top distance wins, and with ascending
                // order an earlier type beats a later one on a tie; rows at distance 0 or below
                // never pass, so such data yields a blank entity rather than null.
                if (distance < cursor.getInt(cursor.getColumnIndex("distance"))) {
                    distance = cursor.getInt(cursor.getColumnIndex("distance"));
                    itemEntity.setRid(cursor.getString(cursor
                            .getColumnIndex("rid")));
                    itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                    itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
                    itemEntity.setModel(cursor.getString(cursor
                            .getColumnIndex("model")));
                    itemEntity.setRuntime(cursor
                            .getInt(cursor.getColumnIndex("runtime")));
                    itemEntity.setCalories(cursor.getInt(cursor
                            .getColumnIndex("calories")));
                    itemEntity.setScore(cursor.getString(cursor
                            .getColumnIndex("score")));
                    itemEntity.setDatetime(cursor.getString(cursor
                            .getColumnIndex("datetime")));
                    itemEntity.setType(cursor.getString(cursor
                            .getColumnIndex("type")));
                    itemEntity.setSerial(cursor.getString(cursor
                            .getColumnIndex("serial")));
                    itemEntity.setDistance(cursor.getInt(cursor
                            .getColumnIndex("distance")));
                    itemEntity.setSteps(cursor
                            .getInt(cursor.getColumnIndex("steps")));
                    itemEntity.setSportData(cursor.getString(cursor
                            .getColumnIndex("sportdata")));
                    itemEntity.setIs_upload(cursor.getInt(cursor
                            .getColumnIndex("is_upload")));
                    itemEntity.setGid(cursor.getString(cursor
                            .getColumnIndex("gid")));
                    itemEntity.setState(cursor.getString(cursor
                            .getColumnIndex("state")));
                    itemEntity.setDevice(cursor.getString(cursor
                            .getColumnIndex("device")));
                    itemEntity.setFreetime(cursor.getString(cursor
                            .getColumnIndex("freetime")));
                    itemEntity.setCount(cursor.getString(cursor
                            .getColumnIndex("count")));
                    itemEntity.setTimestamp(cursor.getString(cursor
                            .getColumnIndex("timestamp")));
                    itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
                    itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
                }

            }
            cursor.close();
            // Returns from inside the loop when the last type had rows; when it was empty, control
            // falls through to the found check below, so the result is null only when no type had
            // rows.
            if (i == type.length - 1) {
                return itemEntity;
            }

        }
        cursor.close();
        return found ? itemEntity : null;
    }

    /**
     * Single-type version: rows arrive in ascending distance and each one overwrites every field,
     * so the row with the greatest distance is the one left. Returns null when the uid has no row
     * of that type and leaves the database open.
     */
    public HistoryItemEntity getFarthesItemEntity2(String type, String uid) {
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where type=? and uid=? order by distance asc",
                new String[]{type, uid});
        // getCount runs the query and counts its rows, so an empty result returns null before any
        // field is set.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // No comparison happens here; with several rows at the top distance, which one ends last
        // depends on SQLite's order among equal values.
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        return itemEntity;
    }

    /**
     * Same last-row-wins scan, ordered by runtime, so the longest runtime is returned; unlike
     * getFarthesItemEntity2 it closes the database on both paths.
     */
    public HistoryItemEntity getLongestItemEntity(String type, String uid) {
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where type=? and uid=? order by runtime asc",
                new String[]{type, uid});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        db.close();
        return itemEntity;
    }

    /**
     * Same pattern ordered by calories, giving the record with the highest calories, or null when
     * the uid has no row of that type; the database is closed afterwards.
     */
    public HistoryItemEntity getCalorieItemEntity(String type, String uid) {
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where type=? and uid=? order by calories asc",
                new String[]{type, uid});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        db.close();
        return itemEntity;
    }

    // 步数最多的单条数据
    public HistoryItemEntity getStepItemEntity(String type, String uid) {
        // Ordered by steps ascending, so the final overwrite leaves the record with the most
        // steps; null on no rows, and the database is closed on both paths.
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where type=? and uid=? order by steps asc",
                new String[]{type, uid});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        db.close();
        return itemEntity;
    }

    // 最快配速的单条数据
    public HistoryItemEntity getFastestItemEntity(String type, String uid) {
        // Ordered by distance/runtime, so the last row has the highest distance per unit of
        // runtime. A runtime of 0 makes the quotient NULL in SQLite, and NULL sorts before every
        // value in ascending order, so such rows are picked only when every row has one.
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where type=? and uid=? order by distance/runtime asc",
                new String[]{type, uid});
        if (cursor.getCount() == 0) {
            cursor.close();
            db.close();
            return null;
        }
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        db.close();
        return itemEntity;
    }

    // 根据运动记录id查询数据
    public HistoryItemEntity getRidItemEntity(String rid, String uid) {
        // Looks up one record by uid and rid; the order by distance only matters if several rows
        // share that pair, and then the one with the largest distance is what remains. Null on no
        // match, and the database stays open.
        itemEntity = new HistoryItemEntity();
        db = helper.getWritableDatabase();
        cursor = db.rawQuery(
                "select * from history where uid=? and rid=? order by distance asc",
                new String[]{uid, rid});
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        while (cursor.moveToNext()) {
            itemEntity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
            itemEntity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
            itemEntity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
            itemEntity.setModel(cursor.getString(cursor.getColumnIndex("model")));
            itemEntity.setRuntime(cursor.getInt(cursor.getColumnIndex("runtime")));
            itemEntity.setCalories(cursor.getInt(cursor.getColumnIndex("calories")));
            itemEntity.setScore(cursor.getString(cursor.getColumnIndex("score")));
            itemEntity.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
            itemEntity.setType(cursor.getString(cursor.getColumnIndex("type")));
            itemEntity.setSerial(cursor.getString(cursor.getColumnIndex("serial")));
            itemEntity.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
            itemEntity.setSteps(cursor.getInt(cursor.getColumnIndex("steps")));
            itemEntity.setSportData(cursor.getString(cursor.getColumnIndex("sportdata")));
            itemEntity.setIs_upload(cursor.getInt(cursor.getColumnIndex("is_upload")));
            itemEntity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
            itemEntity.setState(cursor.getString(cursor.getColumnIndex("state")));
            itemEntity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
            itemEntity.setFreetime(cursor.getString(cursor
                    .getColumnIndex("freetime")));
            itemEntity.setCount(cursor.getString(cursor.getColumnIndex("count")));
            itemEntity.setTimestamp(cursor.getString(cursor
                    .getColumnIndex("timestamp")));
            itemEntity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
            itemEntity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
        }
        cursor.close();
        return itemEntity;
    }

    // 获取数据表中总共数据条数
    public int count(String uid) {
        // count(*) always gives exactly one row, so sum is set once and is 0 for a uid with no
        // records.
        int sum = 0;
        db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select count(*)  from history where uid = ?",
                new String[]{uid});
        while (cursor.moveToNext()) {
            sum = cursor.getInt(0);
        }
        cursor.close();

        return sum;
    }

    /**
     * 根据条件(运动类型) 循环查询未计算且距离大于4994的历史记录
     *
     * @param sportsName 运动名字
     * @return 查询到的历史记录列表
     */
    public ArrayList<HistoryItemEntity> getFastItemEntityList(String[] sportsName, String uid) {
        // Collects, type by type in the order of sportsName, the uid's rows still at is_calculated
        // 0 with distance above 4994; each type's rows are appended after the previous type's,
        // with no sorting.
        ArrayList<HistoryItemEntity> list = new ArrayList<HistoryItemEntity>();
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        for (int i = 0; i < sportsName.length; i++) {
            // 查询字符串数组
            String[] queryCondition = new String[2];
            // 查询字符串
            String query = "";
            queryCondition[0] = sportsName[i];
            // 把uid放入
            queryCondition[1] = uid;
            // is_calculated=0 excludes rows that setCountItemEntityList marked 16, so a later call
            // skips them until clearCountItem resets them.
            query = "select * from history where type = ? and  uid=? and is_calculated=0 and distance>4994";
            Cursor cursor = db.rawQuery(query, queryCondition);

            while (cursor.moveToNext()) {
                HistoryItemEntity Entity = new HistoryItemEntity();
                Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
                // mTitle is derived from the datetime set above, as in HistoryTypeList, so this
                // call must follow setDatetime.
                Entity.setmTitle(HistoryUtil.time_title(Entity.getDatetime()));
                Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
                Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
                Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
                Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
                Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
                list.add(Entity);
            }
            // 关闭游标
            cursor.close();
        }
        return list;
    }

    /**
     * 根据条件( uid ) 查询指定记录id的历史记录
     *
     * @param uid 过滤用户
     * @return 查询到的历史记录列表, 记录id为"null"时加入null
     */
    public ArrayList<HistoryItemEntity> getFastItem(String uid, String[] rid) {
        // Output positions do not line up one-to-one with rid: a rid with no matching row adds
        // nothing, and a rid matching several rows adds each of them.
        ArrayList<HistoryItemEntity> list = new ArrayList<HistoryItemEntity>();
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }

        for (int i = 0; i < rid.length; i++) {
            // 查询字符串数组
            String[] queryCondition = new String[2];
            // 把uid放入
            queryCondition[0] = uid;
            queryCondition[1] = rid[i];
            String query = "select * from history where uid=? and rid=?";
            Cursor cursor = db.rawQuery(query, queryCondition);
            // A rid spelled null adds a null element first, and its query still runs and adds any
            // rows whose rid is that text; every element must be non-null since equals is called
            // on it.
            if (rid[i].equals("null"))
                list.add(null);
            while (cursor.moveToNext()) {

                HistoryItemEntity Entity = new HistoryItemEntity();
                Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
                Entity.setmTitle(HistoryUtil.time_title(Entity.getDatetime()));
                Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
                Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
                Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
                Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
                Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
                list.add(Entity);
            }
            // 关闭游标
            cursor.close();
        }
        return list;

    }

    // 将列表中的记录标记为已计算(is_calculated=16)
    public void setCountItemEntityList(ArrayList<HistoryItemEntity> list,String uid) {
        // Runs one update per entity, keyed by the given uid and each entity's rid and setting
        // is_calculated to 16; the uid held inside the entities is not used, and an empty list
        // runs no statement.
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        // The updates run without a transaction, so a failure partway through leaves the earlier
        // rows already marked 16.
        for (int i = 0; i <list.size() ; i++) {
                db.execSQL(
                        "update history set is_calculated=? where uid=? and rid=? ",
                        new Object[]{ "16", uid,list.get(i).getRid()});
        }
    }
    /**
     * Sets every row of the uid that is at 16 back to 0, undoing setCountItemEntityList in one
     * statement; rows at other values are left unchanged.
     */
    public void clearCountItem(String uid) {
        if (db == null || !db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        db.execSQL(
                "update history set is_calculated=? where uid=? and is_calculated=? ",
                new Object[]{ "0", uid,"16"});
    }
    /**
     * For each type in order, returns the uid's rows above the given distance and after datetime,
     * both bounds exclusive, that still have gid 0 and is_upload 0. Within a type, rows come
     * highest rid first, and each type's rows follow the previous type's.
     */
    public List<HistoryItemEntity> getPunchCardItemEntity(String uid,int distance,String[] type,String datetime) {
        List<HistoryItemEntity> list = new ArrayList<>();
        db = helper.getWritableDatabase();
        for(int i=0;i<type.length;i++) {
            // The distance is bound as text through "" + distance, like every other argument here.
            cursor = db.rawQuery("select * from history where uid=?  and distance > ?  and type = ? and datetime > ? and gid=0 and is_upload=0 order by rid desc", new String[]{uid,""+distance,type[i],datetime});
            while (cursor.moveToNext()) {
                HistoryItemEntity Entity = new HistoryItemEntity();
                Entity.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                Entity.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
                Entity.setUid(cursor.getInt(cursor.getColumnIndex("uid")));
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
                Entity.setGid(cursor.getString(cursor.getColumnIndex("gid")));
                Entity.setState(cursor.getString(cursor.getColumnIndex("state")));
                Entity.setDevice(cursor.getString(cursor.getColumnIndex("device")));
                Entity.setFreetime(cursor.getString(cursor.getColumnIndex("freetime")));
                Entity.setCount(cursor.getString(cursor.getColumnIndex("count")));
                Entity.setTimestamp(cursor.getString(cursor.getColumnIndex("timestamp")));
                Entity.setDatatype(cursor.getString(cursor.getColumnIndex("datatype")));
                Entity.setIs_calculated(cursor.getString(cursor.getColumnIndex("is_calculated")));
                list.add(Entity);
            }
            cursor.close();
        }
        return list;
    }
    /**
     * Writes gid onto the uid's row with that rid; once gid no longer equals 0, the row stops
     * appearing in getPunchCardItemEntity results.
     */
    public void update_getPunchCardItemEntity(String gid,String uid,String rid){
        db = helper.getWritableDatabase();
        db.execSQL(
                "update history set gid=? where uid=? and rid=? ",
                new Object[]{gid, uid,rid});

    }
}
