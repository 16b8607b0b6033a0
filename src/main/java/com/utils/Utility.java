/*
 * Holds process-wide shared state and constants as static fields: the current user, run flags,
 * numeric mode and machine-type codes, default speed and incline tables, and server request
 * addresses. Any class can read or reassign the non-final fields. Nothing is scoped per instance,
 * so a change made in one screen is seen by every other.
 */
package com.utils;

import android.util.DisplayMetrics;

import com.bean.PersonBean;

/** 设备信息类 */
public class Utility {
	/**
	 * Current user profile, held as one shared reference; it stays null until some code assigns
	 * it.
	 */
	public static PersonBean PERSON;

	/*----------对话框----------*/
	public static boolean IS_RUNNING = false; // 是否点击了开始
	public static boolean IS_STATUS_ERRO = false; // 是否不能运行
	public static boolean IS_STATUS_STUDY = false; // 是否正在学习
	/**
	 * Plain static flag like the three above, starting false and writable from any class.
	 */
	public static boolean IS_STATUS_SAFETY = false;

	/***********************************跑步机专属模式参数设置*************************************/
	public static final int RUNMODE_FREE = 0;// 自由跑模式
	/**
	 * RUNMODE values share a numbering space with the SPORT values below: RUNMODE_MAP and
	 * SPORT_SKIING are both 16, so a bare value does not tell which group it came from.
	 */
	public static final int RUNMODE_DISTANTS = 1;// 距离计时
	public static final int RUNMODE_TIME = 2;// 时间计时
	public static final int RUNMODE_CALORIE = 3;// 卡路里计时
	public static final int RUNMODE_PARAM = 4;// 参数减法计时
	public static final int RUNMODE_MAP = 16;// 地图模式模式
	public static final int RUNMODE_HEART_RATE = 26;// 心率模式
	/**
	 * SPORT values run 10 to 18 with no gaps; SPORT_MODEL below starts at SPORT_RUN, which is 11.
	 */
	public static final int SPORT_WALK = 10; // 运动模式：步行
	public static final int SPORT_RUN = 11; // 运动模式：跑步
	public static final int SPORT_RIDE = 12; // 运动模式：骑
	public static final int SPORT_Rollerskating = 13; // 运动模式：溜冰
	public static final int SPORT_Swimming = 14; // 运动模式：游泳
	public static final int SPORT_ROW = 15; // 运动模式：划船
	public static final int SPORT_SKIING = 16;// 运动模式：滑雪
	public static final int SPORT_Mountaineering = 17;// 运动模式：登山
	public static final int SPORT_STEPS=18;//运动模式：原地踏步
	/************************************************************************/
	/* 运动历史界面参数设置 */
	public static final int SPORT_Treadmill = 0;// 跑步机
	/**
	 * Machine-type codes repeat: 0, 1, 2, 3 and 5 each have two names (SPORT_Treadmill and
	 * SPORT_paobuji are both 0), so either name matches the same stored value. Only 4 has a single
	 * name.
	 */
	public static final int SPORT_StationaryBikes = 2; // 固定自行车
	public static final int SPORT_paobuji = 0;// 跑步机
	public static final int SPORT_tuoyuanji = 1;// 椭圆仪
	public static final int SPORT_jianshenche = 2; // 健身车
	public static final int SPORT_huachuanqi = 3; // 划船器
	public static final int SPORT_rowingMachine = 3;// 划船器
	public static final int SPORT_horseMachine = 4; // 快步机器
	public static final int SPORT_zoubuji = 5;// 走步机
	public static final int SPORT_technogymMachine = 1; // 绿动跳跳机
	public static final int SPORT_walkMachine = 5; // 走步机
	public static final int STATE_CONNECTED = 4;// 成功连接状态
	public static final String Login = "Login";
	public static final String OutLogin = "outLogin";
	public static final String ACTION_FINISH = "ACTION_FINISH";
	public static final String ACTION_ABNORMAL = "ACTION_ABNORMAL";
	/** 计划模式 */
	public static int RUNPROGRAM_TEMP = 10;
	/**
	 * Unlike the constants above, these ints are not final, so they can change at run time;
	 * RUNMODE_COMPETITION and RUNMODE_ONLINE are 37 and 36 in decimal.
	 */
	public static int FORM_PAGE = 10;
	public static int RUNMODE_COMPETITION = 0x25;
	public static int RUNMODE_ONLINE = 0x24;
	public static int START_STOP;
	public static int SETTING_GOAL = 0x01;
	public static int SETTING_PLAN_PAGE = 0x01;
	public static int RID;
	/**
	 * Each of these three holds its own name as its value.
	 */
	public static String DEVICEADDRESS = "DEVICEADDRESS";
	public static String DEVICEMODEL = "DEVICEMODEL";
	public static String DEVICEINFO = "DEVICEINFO";
	public static String model = "";
	public static String serial = "";
	/** 默认的跑步机设置速度 */
	public static float[] DEFINE_SPEED = new float[] { 3.0F, 5.0F, 9.0F, 4.0F,
			5.0F, 5.0F, 6.0F, 6.0F, 3.0F, 4.0F };// 速度设置表
	/**
	 * Both tables have ten entries, so index i of DEFINE_SPEED pairs with index i of
	 * DEFINE_INCLINE, and every incline starts at 0. The array contents can be changed in place
	 * even though the tables are shared defaults.
	 */
	public static int[] DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };// 坡度设置表

	/*****************************网络请求*********************************/
	public static String Login_url = "https://oldapi.service.example/interface/user.php?method=login";
	public static String delete_history_url = "https://oldapi.service.example/interface/record.php?method=delete";
	/**
	 * Unlike the full addresses around it, this one holds only a script name and query with no
	 * host, as do record_url, photo_url, getrank_url and device_url.
	 */
	public static String saverecord_url = "record.php?method=save";
	public static String record_url = "record.php?method=load";
	public static String photo_url = "user.php?method=loadimage";
	public static String emailUrl = "https://oldapi.service.example/api/smtp.php?method=getverify";
	public static String mobile_change_the_password_url = "https://oldapi.service.example/api/smtp.php?method=alter";
	public static String newRegister_Phone = "https://oldapi.service.example/api/sms.php?method=register";
	public static String getrank_url = "record.php?method=ranking";
	public static String map_data_url = "https://oldapi.service.example/api/model.php?method=match";
	/**
	 * Ends with an open image= parameter, so callers append the value. LoadImage, SportData and
	 * TreadmillImage also end with an open parameter.
	 */
	public static String map_image_url = "https://oldapi.service.example/interface/group.php?method=loadevent&image=";
	public static String map_point_url = "https://oldapi.service.example/api/model.php?method=point";
	public static String map_scroe_url = "https://oldapi.service.example/api/model.php?method=score";
	public static String map_data_ranking_url = "https://oldapi.service.example/api/model.php?method=ranking";
	public static String sync_url = "https://oldapi.service.example/interface/record.php?method=sync";
	public static String device_url = "device.php?method=getdetail";

	/**
	 * Result codes 1, 2 and 3 are distinct, so a caller can switch on them.
	 */
	public static int Nickname_Check_Fail = 1;
	public static int Nickname_Check_Repeat = 2;
	public static int Save_Success = 3;
	public static String LoadImage = "https://oldapi.service.example/interface/user.php?method=loadimage&image=";
	/**
	 * Copied from a constant when the class loads, so it starts at 11 until reassigned.
	 */
	public static int SPORT_MODEL = SPORT_RUN;
	public static boolean isLogin;
	/** 手机的分辨率 */
	public static DisplayMetrics dm;
	/**
	 * Final, unlike the other address fields, which can all be reassigned.
	 */
	public static final String SERVICE_IP = "https://oldapi.service.example/interface/";
	public static boolean isSupportedBLE;
	public static int min_diatance = 20;
	/**
	 * Absolute path ending in a separator, so a file name can be appended directly.
	 */
	public static String photo_SDcare = "/sdcard/FitApp/.nomedia/";
	public static int restart_login;
	/**
	 * Starts empty rather than null.
	 */
	public static String blue_address = "";
	public static String SportRecordRanking = "https://oldapi.service.example/api/record.php?method=ranking&app=fitapp";
	public static String SportData = "https://oldapi.service.example/api/friend.php?method=data&rid=";
	public static String TreadmillImage = "https://oldapi.service.example/interface/device.php?method=loadimage&model=";

}
