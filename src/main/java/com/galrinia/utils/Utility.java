package com.galrinia.utils;

import android.util.DisplayMetrics;

import com.galrinia.model.Person;

/** All the parameters to use will set in this class*/
public class Utility {
	
	
	public static boolean isLogin = false;
	/**===================Server config=====================*/
	public static final String SERVICE_IP = "https://oldapi.vendor.example/interface/";
	public static String photo_SDcare = "/sdcard/runner Image/.nomedia/";
	/**
	 * Relative path with no host part, unlike the two image URLs below, which already include
	 * SERVICE_IP.
	 */
	public static String photo_url = "user.php?method=loadimage";

	public static String savedetail_url = "user.php?method=savedetail";
	/** Group event images url */
	public static String map_image_url = SERVICE_IP + "group.php?method=loadevent&image=";

	/** Treadmill images url */
	public static String TreadmillImage = SERVICE_IP + "device.php?method=loadimage&model=";
	
	/**===========Sports constants===================*/
	/** Sports types*/
	public static final int SPORT_WALK = 10;
	public static final int SPORT_RUN = 11;
	public static final int SPORT_RIDE = 12;
	
	/** Machines types*/
	public static final int SPORT_Treadmill = 0;
	public static final int SPORT_technogymMachine = 1;
	public static final int SPORT_StationaryBikes = 2;
	public static final int SPORT_rowingMachine = 3;
	public static final int SPORT_horseMachine = 4;
	public static final int SPORT_walkMachine = 5;
	
	// History form display pages
	public static int FORM_PAGE = 10;
	
	/** Common data transfer bags .*/
	public static float update = (float) 1.609344;
	/**
	 * Shared mutable state with no initialiser, so PERSON and dm stay null until some caller
	 * assigns them.
	 */
	public static Person PERSON;
	public static DisplayMetrics dm;
	/**
	 * These start as empty strings, not null, so they can be concatenated or compared before any
	 * device is read.
	 */
	public static String model = "";
	public static String serial = "";

}
