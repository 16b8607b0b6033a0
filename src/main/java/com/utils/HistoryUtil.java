/*
 * String helpers for history lists. They derive month-group titles from timestamps, localize month
 * names through resources, compute average speed and render run durations. Most expect a fixed
 * input shape and throw on shorter or non-numeric text.
 */
package com.utils;

import android.content.Context;

import com.sunny.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class HistoryUtil {

	public static String time_title(String value) { // 时间所属日期
		String[] times = value.split(" ");
		// For example, input "yyyy-MM-dd HH:mm:ss" drops the last three characters of the date
		// part, giving "yyyy-MM".
		String time = times[0].substring(0, times[0].length() - 3);
		return time;
	}
	public static String time_title_plan(String value) { // 时间所属日期
		// This returns the first seven characters and throws if the value is shorter.
		return value.substring(0,7);
	}
	public static String time_titleCn(String value){ //时间所属日期
		String[] times = value.split("-");
		String time = times[0]+"年"+times[1]+"月";
		return time;
	}
	public static String time_titleEn(Context context,String value){ //时间所属日期
		String[] times = value.split("-");
		// The month name comes directly before the year with no separator. Months outside 1 to 12
		// give just the year.
		String time = monthNum2En(context, Integer.valueOf(times[1]))+times[0];
		return time;
	}
	public static String monthNum2En(Context context,int monthNum){
		String month_en="";
		switch (monthNum) {
		case 1:
			month_en=context.getResources().getString(R.string.January);
			break;
		case 2:
			month_en=context.getResources().getString(R.string.Febuary);
			break;
		case 3:
			month_en=context.getResources().getString(R.string.March);
			break;
		case 4:
			month_en=context.getResources().getString(R.string.April);
			break;
		case 5:
			month_en=context.getResources().getString(R.string.May);
			break;
		case 6:
			month_en=context.getResources().getString(R.string.June);
			break;
		case 7:
			month_en=context.getResources().getString(R.string.July);
			break;
		case 8:
			month_en=context.getResources().getString(R.string.August);
			break;
		case 9:
			month_en=context.getResources().getString(R.string.September);
			break;
		case 10:
			month_en=context.getResources().getString(R.string.October);
			break;
		case 11:
			month_en=context.getResources().getString(R.string.November);
			break;
		case 12:
			month_en=context.getResources().getString(R.string.December);
			break;
		default:
			month_en="";
			break;
		}
		return month_en;
	}

	public static String speed_hour(String dis, String time) {
		float distance = Float.valueOf(dis);
		float times = Integer.valueOf(time);
		// Distance is in metres and time in seconds, so "5000" and "1800" give 10.0 km/h. A time
		// of "0" yields infinity or NaN through float division instead of an exception.
		float speed = distance / 1000 / times * 3600;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		// A grouping size of 0 stops large speeds from being split with group separators.
		df.setGroupingSize(0);
		// FLOOR truncates instead of rounding, so 10.456 becomes "10.45".
		df.setRoundingMode(RoundingMode.FLOOR);
		String dto = df.format(speed);
		return dto;
	}

	public static String datetime(String time) {
		String[] times = time.split(" ");
		String time2 = times[0];
		return time2;
	}

	public static String runtime(String time) {
		int time_i = Integer.valueOf(time);
		int second = time_i % 60;

		int min = time_i / 60;
		int h = min / 60;
		int min_reg = min % 60;
		// Minutes and seconds are zero-padded digit by digit, so 3725 gives "1:02:05". Unlike
		// `secToTime`, hours are not capped.
		return "" + h + ":" + min_reg / 10 + min_reg % 10 + ":" + second / 10
				+ second % 10;

	}
}
