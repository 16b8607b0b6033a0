/*
 * Supplies the schema and version for every database file in this package. Whatever name a caller
 * passes, the first open of that file runs onCreate and builds all thirteen tables. As a result,
 * sunny_plan_info and sunny_plan_detail_task exist in both the plan info file and the plan list
 * file. Because the version is always 1, onCreate runs once per file and later edits to these
 * statements do not reach a file that already exists.
 */
package com.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 初始化创建数据库 继承SQLiteOpenHelper类，使用时，只需要在OnCreate方法中创建表即可
 */
public class SunnySQLiteOpenHelper extends SQLiteOpenHelper {

	// 传入的版本号不使用，数据库版本固定为 1
	public SunnySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Callers in this package pass 0, which SQLiteOpenHelper would reject because it requires
		// a version of at least 1.
		super(context, name, factory, 1);
	}

	/**
	 * Runs only when the file does not exist yet, inside a transaction, so a failing statement
	 * discards every table and the next open retries.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Has no primary key, so identical rows can be stored side by side.
		db.execSQL("create table measureData(id integer not null,uid text not null,weight double not null,bmi double not null,axunge double not null,muscle double not null,moisture double not null,protein double not null,entrailsAxunge double not null,boneMass double not null,daixieRate double not null,bodyAge integer not null,state text not null,testTime text not null);");
		db.execSQL("create table picture(id integer primary key autoincrement,pname text not null,picture BLOB not null);");
		db.execSQL("create table indoorMapData(id integer primary key autoincrement,uid text not null,mid text not null,mapName text not null,mapNameEn text not null,mapData text not null,distance integer not null,hot integer not null,type integer not null,mType integer not null,mapImg BLOB not null,mapImage text not null,member integer not null);");
		// temphistory below repeats this column list exactly, so a change to one table needs the
		// same change in the other. serial and distance are the only nullable columns.
		db.execSQL("create table history(id integer primary key autoincrement,rid integer not null,uid text not null,mid text not null,model text not null,runtime integer not null,calories integer not null,score text not null,datetime text not null,type text not null,serial text ,distance integer ,steps integer not null,sportdata text not null,is_upload integer not null,mapid integer not null,refid integer not null,mTitle text not null,gid text not null,state text not null,device text not null,freetime text not null,count text not null,timestamp text not null,datatype text not null,is_calculated text not null);");
		db.execSQL("create table temphistory(id integer primary key autoincrement,rid integer not null,uid text not null,mid text not null,model text not null,runtime integer not null,calories integer not null,score text not null,datetime text not null,type text not null,serial text ,distance integer ,steps integer not null,sportdata text not null,is_upload integer not null,mapid integer not null,refid integer not null,mTitle text not null,gid text not null,state text not null,device text not null,freetime text not null,count text not null,timestamp text not null,datatype text not null,is_calculated text not null);");
		db.execSQL("create table treadmil(id integer primary key autoincrement,model text not null,url text not null,image text not null,name text not null,manufacturer text not null,params text not null,remark text not null);");
		// Also has no primary key, so uniqueness of timeId is not enforced here.
		db.execSQL("create table message(timeId text not null,uid integer not null,title text not null,content text not null,type integer not null,send_time text not null);");

		db.execSQL("create table planDetail(id integer primary key autoincrement,pid text not null,uid integer not null,name text not null,state text not null,createtime text not null);");
		db.execSQL("create table planDetailChild(id integer primary key autoincrement,pid text not null,uid text not null,name text not null,s text not null,v text not null,p text not null,state text not null,t text not null,time text not null);");
		db.execSQL("create table planDetailList(id integer primary key autoincrement,pid text not null,uid integer not null,name text not null,state text not null,complete integer not null,sum integer not null,undone integer not null);");
		// Only uid, pid and name are required. No unique constraint covers uid and pid, so
		// uniqueness rests on the find check in PlanDetailInfo_db.add.
		db.execSQL("create table sunny_plan_info(id integer primary key autoincrement,uid text not null,pid text not null,name text not null,level text ,image text ,type text ,training text,distance text,endtime text,count text,state text);");
		// Only uid and pid are required. The uid, pid and t key is likewise enforced only by
		// PlanDetailList_db's find check.
		db.execSQL("create table sunny_plan_detail_task(id integer primary key autoincrement,uid text not null,pid text not null,name text ,state text ,v text ,p text ,time text,signature text,t text);");
		db.execSQL("create table fitshow_image_db(id integer primary key autoincrement,uid text not null,image_url text not null,image BLOB not null);");
	}

	/**
	 * Since the requested version is always 1, this method is not reached once a file has been
	 * created.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
