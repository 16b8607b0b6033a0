/*
 * Stores and reads a user's plan records in the sunny_plan_info table of its own database file,
 * "sunny_plan_detail_info", opened through SunnySQLiteOpenHelper. Rows are keyed by a uid and pid
 * pair. add checks for the pair with find first, so inserts made through add never duplicate a
 * pair. Read methods rebuild TraningListBean objects column by column from a cursor. All methods
 * share the db field: most reset it to the helper's writable database before use, while select
 * opens it only when nothing is open yet.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlaria.bean.TraningListBean;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailInfo_db {

	/**
	 * Shared handle that most methods reassign from the helper on every call; select is the only
	 * method that reuses an existing value.
	 */
	private SQLiteDatabase db;
	private SunnySQLiteOpenHelper helper;
	/**
	 * Used only by the two getPlanDetailInfoBean methods, which overwrite it on each call and
	 * close it before returning.
	 */
	private Cursor cursor;
	private Context context;
	private TraningListBean planDetailInfoBean;

	/**
	 * Only builds the helper; no database file is opened until a method asks for it, and the
	 * helper replaces the 0 version with 1.
	 */
	public PlanDetailInfo_db(Context context) {
		this.context = context;
		// 传递数据库名与版本号
		this.helper = new SunnySQLiteOpenHelper(context, "sunny_plan_detail_info", null, 0);
	}

	public void add(TraningListBean planDetailInfoBean) {
		// The bean's id is written to the pid column, so the duplicate check and the insert look
		// at the same uid and pid values; an existing pair leaves the stored row untouched.
		if (!find(planDetailInfoBean)) {
			db = helper.getWritableDatabase();
			db.execSQL(
					"insert into sunny_plan_info(uid,pid,name,level,image,type,training,distance,endtime,count,state) values (?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { planDetailInfoBean.getUid(), planDetailInfoBean.getId(),
							planDetailInfoBean.getName(), planDetailInfoBean.getLevel(),
							planDetailInfoBean.getImage(), planDetailInfoBean.getType(),
							planDetailInfoBean.getTraining(), planDetailInfoBean.getDistance(),
							planDetailInfoBean.getEndtime(), planDetailInfoBean.getCount(),
							planDetailInfoBean.getState() });
		}
	}

	/***
	 * 将List 转成String
	 * 
	 * @param mList
	 * @return
	 */
	public String listToString(List<Float> mList) {
		// Joins the floats with commas, for example [1.5, 2.0] becomes "1.5,2.0", and an empty
		// list gives an empty string.
		String s = "";
		for (int i = 0; i < mList.size(); i++) {
			// Only the last element is appended without a trailing comma.
			if (i == mList.size() - 1) {
				// String.valueOf 将基本类型变成String 如float变成String
				s += String.valueOf(mList.get(i));
			} else {
				s += String.valueOf(mList.get(i)) + ",";
			}
		}
		return s;
	}

	/***
	 * 将String 转成List <float>
	 * 
	 * @param s
	 * @return
	 */
	public List<Float> stringToListfloat(String s) {
		// Splits on commas, the reverse of listToString, so "1.5,2.0" gives [1.5, 2.0]. An empty
		// string splits into one empty token, which Float.valueOf rejects with a
		// NumberFormatException.
		String[] sArray = s.split(",");
		List<Float> mList = new ArrayList<Float>();
		for (int i = 0; i < sArray.length; i++) {
			mList.add(Float.valueOf(sArray[i])); // 将String变成基本类型_如float
		}
		return mList;
	}

	/**
	 * select 课程的 计划详细列表
	 */
	public List<TraningListBean> select(String uid, String pid) {
		List<TraningListBean> planDetailInfoBeanList = new ArrayList<TraningListBean>();
		// A null uid returns an empty list without opening the database; pid is not checked.
		if (uid != null) {
			if (db == null) {
				db = helper.getWritableDatabase();
			}
			Cursor cursor = db.rawQuery("select * from sunny_plan_info where uid = ? and pid = ?", new String[] { uid,
					pid });
			while (cursor.moveToNext()) {
				TraningListBean planDetailInfoBean = new TraningListBean();
				planDetailInfoBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				// The pid column is read back into the bean's id, the reverse of what add writes.
				planDetailInfoBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
				planDetailInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				planDetailInfoBean.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				planDetailInfoBean.setImage(cursor.getString(cursor.getColumnIndex("image")));
				planDetailInfoBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				planDetailInfoBean.setTraining(cursor.getString(cursor.getColumnIndex("training")));
				planDetailInfoBean.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				planDetailInfoBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				planDetailInfoBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
				planDetailInfoBean.setState(cursor.getString(cursor.getColumnIndex("state")));
				planDetailInfoBeanList.add(planDetailInfoBean);
			}
			cursor.close();
		}
		return planDetailInfoBeanList;
	}

	/**
	 * 删除 sunny_plan_info 中的详情进度记录
	 */
	public void delete_info(String uid, String pid) {
		db = helper.getWritableDatabase();
		db.execSQL("delete from  sunny_plan_info where uid = ? and pid=?", new Object[] { uid, pid });
	}

	/** 判断 sunny_plan_info 中是否存在 uid 相同且 pid 包含给定值的记录 */
	public boolean find(int uid, int pid) {
		db = helper.getWritableDatabase();
		// Matches any pid containing the digits, so pid 3 becomes "%3%" and also matches stored
		// pids "13" or "31". Both ints are turned into text before binding.
		Cursor cursor = db.rawQuery("select * from sunny_plan_info where uid =? and pid like ?", new String[] {
				"" + uid, "%" + pid + "%" });
		// One matching row is enough, so the cursor is closed as soon as the first row is seen.
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/** 判断 sunny_plan_info 中是否已存在该计划，添加前作判断 */
	public boolean find(TraningListBean planDetailInfoBeanTest) {
		db = helper.getWritableDatabase();
		// Exact match on both columns, the same key that add inserts.
		Cursor cursor = db.rawQuery("select * from sunny_plan_info where pid=? and uid=? ", new String[] {
				"" + planDetailInfoBeanTest.getId(), "" + planDetailInfoBeanTest.getUid() });
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/** 删除 uid 的全部记录 */
	public void delete_all(String uid) {
		db = helper.getWritableDatabase();
		// Removes every plan row of the user, whatever its pid.
		db.execSQL("delete from  sunny_plan_info where uid = ?", new Object[] { uid });
	}

	/** 删除 uid,pid 对应的记录 */
	public void delete_all(String uid, String pid) {
		db = helper.getWritableDatabase();
		// Runs the same statement as delete_info, so the two methods can be used interchangeably.
		db.execSQL("delete from  sunny_plan_info where uid = ? and pid = ?", new Object[] { uid, pid });
	}

	/***
	 * 查询数据库中结果 根据uid,pid 查询计划详情
	 * 
	 * @param uid
	 * @param pid
	 * @return
	 */
	public TraningListBean getPlanDetailInfoBean(String uid, String pid) {
		TraningListBean planDetailInfoBean = new TraningListBean();
		db = helper.getWritableDatabase();
		cursor = db.rawQuery("select * from sunny_plan_info where  uid=? and pid=? ", new String[] { uid, pid });
		// No match returns null rather than an empty bean, so callers must check for null.
		if (cursor.getCount() != 0) {
			// cursor返回包含查询结果，在cursor结果集中，支持双向移动光标，操作moveToNext()
			while (cursor.moveToNext()) {
				// 根据字段名获取列索引
				planDetailInfoBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				// If several rows match, each one overwrites the same bean, and the values of the
				// last row read are returned.
				planDetailInfoBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
				planDetailInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				planDetailInfoBean.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				planDetailInfoBean.setImage(cursor.getString(cursor.getColumnIndex("image")));
				planDetailInfoBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				planDetailInfoBean.setTraining(cursor.getString(cursor.getColumnIndex("training")));
				planDetailInfoBean.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				planDetailInfoBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				planDetailInfoBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
				planDetailInfoBean.setState(cursor.getString(cursor.getColumnIndex("state")));
			}
			// cursor使用完毕，关闭
			cursor.close();
			return planDetailInfoBean;
		} else {
			cursor.close();
			return null;
		}
	}

	/***
	 * 查询数据库中 state=0 的计划。根据uid
	 * 
	 * @param uid
	 * @return
	 */
	public TraningListBean getPlanDetailInfoBean(String uid) {
		TraningListBean planDetailInfoBean = new TraningListBean();
		db = helper.getWritableDatabase();
		// The state column has text affinity, so SQLite compares the literal 0 as the text "0" and
		// only rows stored as "0" match. As with the method above, the last matching row wins.
		cursor = db.rawQuery("select * from sunny_plan_info where  uid=? and state=0 ", new String[] { uid });
		if (cursor.getCount() != 0) {
			// cursor返回包含查询结果，在cursor结果集中，支持双向移动光标，操作moveToNext()
			while (cursor.moveToNext()) {
				// 根据字段名获取列索引
				planDetailInfoBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				planDetailInfoBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
				planDetailInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				planDetailInfoBean.setLevel(cursor.getString(cursor.getColumnIndex("level")));
				planDetailInfoBean.setImage(cursor.getString(cursor.getColumnIndex("image")));
				planDetailInfoBean.setType(cursor.getString(cursor.getColumnIndex("type")));
				planDetailInfoBean.setTraining(cursor.getString(cursor.getColumnIndex("training")));
				planDetailInfoBean.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				planDetailInfoBean.setEndtime(cursor.getString(cursor.getColumnIndex("endtime")));
				planDetailInfoBean.setCount(cursor.getString(cursor.getColumnIndex("count")));
				planDetailInfoBean.setState(cursor.getString(cursor.getColumnIndex("state")));
			}
			// cursor使用完毕，关闭
			cursor.close();
			return planDetailInfoBean;
		} else {
			cursor.close();
			return null;
		}
	}

	/** 查询多条记录 并将id放入一个list集合中 */
	public ArrayList<String> getPidList(String uid) {
		ArrayList<String> pidList = new ArrayList<String>();
		db = helper.getWritableDatabase();
		// Adds one pid per row in cursor order, reading only the pid column of each row.
		Cursor cursor = db.rawQuery("select * from sunny_plan_info where uid = ?", new String[] { uid });
		while (cursor.moveToNext()) {
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			pidList.add(pid);
		}
		cursor.close();
		return pidList;
	}

	/***
	 * 更新 state 的状态
	 */
	public void update_state(String state, String uid, String pid) {
		db = helper.getWritableDatabase();
		// Binding order is state, uid, pid, which differs from the argument order used by the
		// other methods. No matching row leaves the table unchanged.
		db.execSQL("update sunny_plan_info set state=? where uid=? and pid=? ", new Object[] { state, uid, pid });
	}
}
