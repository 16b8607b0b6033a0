/*
 * Formats and shifts durations and timestamps held in seconds or in "yyyy-MM-dd HH:mm:ss" text.
 */
package com.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HHMMSS {
	public static String secToTime(int time) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		minute = time / 60;

		hour = minute / 60;
		// For example, 3725 gives minute 62 and hour 1, then minute 2 and second 5, producing
		// "1:02:05". Totals of 100 hours or more are clamped to "99:59:59".
		if (hour > 99)
			return "99:59:59";

		minute = minute % 60;
		second = time - hour * 3600 - minute * 60;

		return hour + ":" + unitFormat(minute) + ":"
				+ unitFormat(second);
	}
	public static String secToHour(int time) {
		// For example, 5400 gives "1.50 ", and the trailing space is part of the result.
		return String.format("%.2f ", time / 3600f);
	}
	
	public static String unitFormat(int i) {
		String retStr = null;
		// Only 0 to 9 are padded, so negative values come back unpadded.
		if (i >= 0 && i < 10)
			retStr = "0" + Integer.toString(i);
		else
			retStr = "" + i;
		return retStr;
	}
	
	
	public static String SubtractionTime(String time,int secondes){
		long time_currnet = 0;
		String strDateFormat = "yyyy-MM-dd HH:mm:ss";
		// Parsing and formatting both use the device's default time zone, so the shift is applied
		// to local time.
		DateFormat sf = new SimpleDateFormat(strDateFormat);
		try {
			Date date = sf.parse(time);
			// secondes*1000 is int arithmetic, so secondes must stay under 2,147,483. Text that
			// does not parse is refused.
			time_currnet = date.getTime() - (secondes*1000);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		Date date_currnet = new Date(time_currnet);
		return sf.format(date_currnet);
	}
	
	public static String AdditionTime(String time,int secondes){
		long time_currnet = 0;
		String strDateFormat = "yyyy-MM-dd HH:mm:ss";
		DateFormat sf = new SimpleDateFormat(strDateFormat);
		DateFormat sf2 = new SimpleDateFormat("HH:mm:ss");
		try {
			Date date = sf.parse(time);
			// This uses the same int multiplication and limit as `SubtractionTime`.
			time_currnet = date.getTime() + (secondes*1000);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
		Date date_currnet = new Date(time_currnet);
		// Unlike `SubtractionTime`, this returns only the time of day, so a shift that crosses
		// midnight loses the date.
		return sf2.format(date_currnet);

	}
}
