package com.lib.bluetooth.utils;

/**
 * Shared state of the machine link: the run mode and its target, the connected machine's limits
 * and identity, and the status flags its replies set.
 */
public class BLEUtility {
	/** 0 free, 1 distance, 2 time, 3 kcal, 4 program/plan, 5 map. */
	public static int INDOORRUN_MODE = 0;
	public static int INDOORRUN_DISTANCE_DATA = 1000;// m (UNIT 1: mi x 1000)
	public static int INDOORRUN_TIME_DATA = 1800;// s
	public static int INDOORRUN_CALORIE_DATA = 100;// kcal

	// 速度以0.1km/h为单位
	public static int MAX_SPEED = 0;
	public static int MIN_SPPED = 8;
	public static int MAX_INCLINE = 0;
	public static int MIN_INCLINE = 0;
	public static int MAX_ZULI = 0;
	public static int MIN_ZULI = 0;
	public static int UNIT = 0;// 0 km, 1 mi
	public static int START_STOP = 0;
	public static int RUN_WAY = 0;

	public static boolean ISCONNECTED = false;
	public static boolean RUNVIEW = false;
	public static boolean isSupportedBLE = false;
	public static boolean IS_RUNNING = false;
	public static boolean IS_STATUS_SAFETY = false;
	public static boolean IS_STATUS_ERRO = false;
	public static boolean IS_STATUS_STUDY = false;
	/** The treadmill can pause (from its limits reply). */
	public static boolean IS_PAUSE = false;

	public static String MODEL = "0";
	public static String SERIAL = "0";
	public static String DEVICE_ID = "";
	public static String DEVICE_ID_NAME = "";
	public static String FACTORY_DATE = "";
	public static String Total = "0";
	public static String NO_SUPPORT = "--";
	public static String TreadmillImage = "https://oldapi.vendor.example/interface/device.php?method=loadimage&image=";
}
