package com.dorlaria.custom.weekcalendar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ISO week numbers (weeks start on Monday, week 1 holds the year's first Thursday), the same
 * weeks as WeekCalendar shows.
 */
public class WeekCalendarUtil {

	private static Calendar isoCalendar() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.MONDAY);
		c.setMinimalDaysInFirstWeek(4);
		return c;
	}

	/** Week of the year of a "yyyy-MM-dd" date. */
	public static int getWeekOfYear(String date) {
		Calendar c = isoCalendar();
		try {
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	/** Number of weeks in the year: 52 or 53. */
	public static int getWeekNumByYear(int year) {
		Calendar c = isoCalendar();
		c.set(year, Calendar.DECEMBER, 28);
		return c.get(Calendar.WEEK_OF_YEAR);
	}
}
