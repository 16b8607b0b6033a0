/*
 * Keeps the tasks of a user's plan in the sunny_plan_detail_task table of a separate database
 * file, "sunny_plan_detail_list", using the same helper. A task is identified by uid, pid and t
 * together. add checks that triple through find before inserting, so one plan can hold many tasks
 * with different t values. Reads rebuild TraningTaskBean objects from named columns, and writes
 * run as parameterised SQL on the shared db field. update_state marks one task by writing 1 into
 * its state.
 */
package com.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorlaria.bean.TraningTaskBean;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailList_db {

	private SQLiteDatabase db;
	private SunnySQLiteOpenHelper helper;
	private Cursor cursor;
	private Context context;
	private TraningTaskBean planDetailInfoBean;

	/**
	 * Only builds the helper; the database file is created on first access, and the helper creates
	 * every table in it, not just the task table.
	 */
	public PlanDetailList_db(Context context) {
		this.context = context;
		// 传递数据库名与版本号
		this.helper = new SunnySQLiteOpenHelper(context, "sunny_plan_detail_list", null, 0);
	}

	public void add(TraningTaskBean planDetailBean) {
		// The duplicate check includes t, so the same uid and pid can be inserted again as long as
		// t differs.
		if (!find(planDetailBean)) {
			db = helper.getWritableDatabase();
			db.execSQL(
					"insert into sunny_plan_detail_task(uid,pid,name,state,v,p,time,signature,t) values (?,?,?,?,?,?,?,?,?)",
					new Object[] { planDetailBean.getUid(), planDetailBean.getId(), planDetailBean.getName(),
							planDetailBean.getState(), planDetailBean.getV(), planDetailBean.getP(),
							planDetailBean.getTime(), planDetailBean.getSignature(), planDetailBean.getT() });
		}
	}

	/**
	 * select 课程的 计划详细列表
	 */
	public List<TraningTaskBean> select(String uid, String pid) {
		List<TraningTaskBean> planDetailInfoBeanList = new ArrayList<TraningTaskBean>();
		if (uid != null) {
			// The handle is reused if another method already opened it; otherwise the writable
			// database is fetched here.
			if (db == null) {
				db = helper.getWritableDatabase();
			}
			Cursor cursor = db.rawQuery("select * from sunny_plan_detail_task where uid = ? and pid = ?", new String[] { uid,
					pid });
			while (cursor.moveToNext()) {
				TraningTaskBean planDetailInfoBean = new TraningTaskBean();
				planDetailInfoBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				planDetailInfoBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
				planDetailInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				planDetailInfoBean.setState(cursor.getString(cursor.getColumnIndex("state")));
				planDetailInfoBean.setV(cursor.getString(cursor.getColumnIndex("v")));
				planDetailInfoBean.setP(cursor.getString(cursor.getColumnIndex("p")));
				planDetailInfoBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				planDetailInfoBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				planDetailInfoBean.setT(cursor.getString(cursor.getColumnIndex("t")));
				planDetailInfoBeanList.add(planDetailInfoBean);
			}
			// The cursor is closed only after every row has been copied into a new bean, since the
			// beans hold plain strings.
			cursor.close();
		}
		return planDetailInfoBeanList;
	}

	/**
	 * 删除sunny_plan_detail_task 中的详情进度记录
	 */
	public void delete_info(String uid, String pid,String t) {
		db = helper.getWritableDatabase();
		// Removes a single task, identified by all three key columns.
		db.execSQL("delete from  sunny_plan_detail_task where uid = ? and pid=? and t=?", new Object[] { uid, pid ,t});
	}
	
	/**
	 * 删除sunny_plan_detail_task 中的详情进度记录
	 */
	public void delete_info(String uid, String pid) {
		db = helper.getWritableDatabase();
		// Without t, this removes every task of the plan at once.
		db.execSQL("delete from  sunny_plan_detail_task where uid = ? and pid=? ", new Object[] { uid, pid });
	}

	/** 判断 sunny_plan_detail_task 中是否存在 uid 相同且 pid 包含给定值的记录 */
	public boolean find(String uid, String pid) {
		db = helper.getWritableDatabase();
		// Substring match on pid: "5" becomes "%5%" and also matches "15" or "50", so a true
		// result does not prove that this exact pid exists.
		Cursor cursor = db.rawQuery("select * from sunny_plan_detail_task where uid =? and pid like ?", new String[] {
				"" + uid, "%" + pid + "%" });
		if (cursor.moveToNext()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/** 判断数据库中是否存在 sunny_plan_detail_task 防止重复添加，添加前作判断 */
	public boolean find(TraningTaskBean planDetailInfoBeanTest) {
		db = helper.getWritableDatabase();
		// Prefixing with an empty string turns each bean value into text for binding, and the
		// lookup uses the same three columns that identify a task.
		Cursor cursor = db.rawQuery("select * from sunny_plan_detail_task where pid=? and uid=? and t=?", new String[] {
				"" + planDetailInfoBeanTest.getId(), "" + planDetailInfoBeanTest.getUid() ,""+ planDetailInfoBeanTest.getT()});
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
		db.execSQL("delete from  sunny_plan_detail_task where uid = ?", new Object[] { uid });
	}

	/***
	 * 查询数据库中结果 根据uid,pid,t 查询计划详情
	 * 
	 * @param uid
	 * @param pid
	 * @param t
	 * @return
	 */
	public TraningTaskBean getTraningTaskBean(String uid, String pid,String t) {
		TraningTaskBean planDetailInfoBean = new TraningTaskBean();
		db = helper.getWritableDatabase();
		cursor = db.rawQuery("select * from sunny_plan_detail_task where  uid=? and pid=? and t=? ", new String[] { uid, pid, t});
		// A missing task returns null instead of an empty bean.
		if (cursor.getCount() != 0) {
			// cursor返回包含查询结果，在cursor结果集中，支持双向移动光标，操作moveToNext()
			while (cursor.moveToNext()) {
				// 根据字段名获取列索引
				planDetailInfoBean.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				// When several rows share the key, each row overwrites the same bean, so the last
				// one read is returned.
				planDetailInfoBean.setId(cursor.getString(cursor.getColumnIndex("pid")));
				planDetailInfoBean.setName(cursor.getString(cursor.getColumnIndex("name")));
				planDetailInfoBean.setState(cursor.getString(cursor.getColumnIndex("state")));
				planDetailInfoBean.setV(cursor.getString(cursor.getColumnIndex("v")));
				planDetailInfoBean.setP(cursor.getString(cursor.getColumnIndex("p")));
				planDetailInfoBean.setTime(cursor.getString(cursor.getColumnIndex("time")));
				planDetailInfoBean.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
				planDetailInfoBean.setT(cursor.getString(cursor.getColumnIndex("t")));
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
		// A pid appears once for each of its tasks, so a plan with three t values is listed three
		// times.
		Cursor cursor = db.rawQuery("select * from sunny_plan_detail_task where uid = ?", new String[] { uid });
		while (cursor.moveToNext()) {
			String pid = cursor.getString(cursor.getColumnIndex("pid"));
			pidList.add(pid);
		}
		cursor.close();
		return pidList;
	}

	/***
	 * 将 state 更新为 1
	 */
	public void update_state(String uid, String pid, String t) {
		db = helper.getWritableDatabase();
		// state has text affinity, so the 1 is stored as the text "1". No matching row leaves the
		// table unchanged.
		db.execSQL("update sunny_plan_detail_task set state=1 where uid=? and pid=? and t=?", new Object[] {uid, pid, t });
	}

	
}
