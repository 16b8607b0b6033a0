package com.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" and durations in milliseconds, formatted for display.
 */
public class DateTimeUtils {

	public static int getYear(String date) {
		return Integer.parseInt(date.split("-")[0]);
	}

	/** The month, 1 to 12. */
	public static int getMonth2(String date) {
		return Integer.parseInt(date.split("-")[1]);
	}

	public static int getDate2(String date) {
		return Integer.parseInt(date.split("-")[2].trim());
	}

	/** Age in whole years today of someone born on birthday; 26, the callers' default, when none is set (""). */
	public static int getAge(String birthday) {
		if (birthday.isEmpty())
			return 26;
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - getYear(birthday);
		int month = now.get(Calendar.MONTH) + 1;
		if (month < getMonth2(birthday) || (month == getMonth2(birthday) && now.get(Calendar.DAY_OF_MONTH) < getDate2(birthday)))
			age--;
		return age;
	}

	/** Days from date2 to date1 (positive when date1 is later); 0 if either does not parse. */
	public static long getDateSubtractiveDays(String date1, String date2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		try {
			return Math.round((sdf.parse(date1).getTime() - sdf.parse(date2).getTime()) / 86400000.0);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 3725000 gives "01:02:05". */
	public static String formatTime(long ms) {
		long s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/** A pace: 310000 gives "05:10". */
	public static String NewformatTimeTwo(long ms) {
		return String.format(Locale.US, "%02d:%02d", ms / 60000, ms % 60000 / 1000);
	}

	public static String NewformatTime(long ms) {
		return NewformatTimeTwo(ms);
	}

	public static String monthNum2CN(int month) {
		return month + "月";
	}

	public static String monthNum2En(Context context, int month) {
		return HistoryUtil.monthNum2En(context, month);
	}

	/** The first three letters of the month's name. */
	public static String monthNum2EnAcronym(Context context, int month) {
		String name = HistoryUtil.monthNum2En(context, month);
		return name.length() > 3 ? name.substring(0, 3) : name;
	}
}
