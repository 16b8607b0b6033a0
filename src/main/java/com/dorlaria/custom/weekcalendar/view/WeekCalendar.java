/*
 * A custom View that keeps the Monday of the shown week in weekStart and draws seven equal columns
 * from it. Each column shows the weekday, the day number, and optionally a selection circle and a
 * state dot found by index in the parallel selectDates and selectState lists. Touches go through a
 * GestureDetector. A tap maps its x position to a column and selects that day if it lies in the
 * inclusive range firstDay to lastDay. A fling moves weekStart seven days when the matching flag
 * allows it. Dates are compared as "yyyy-MM-dd" strings, so string order is date order.
 */
package com.dorlaria.custom.weekcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One week (Monday to Sunday) of a plan: the selected day is circled, plan days get a dot coloured
 * by state (0 running, 1 done, other not started). Days between the first and last plan day can
 * be tapped; a swipe moves a week back or on when the plan allows it.
 */
public class WeekCalendar extends View {

	/**
	 * Called only for taps inside the plan range, after the day is selected and a redraw is
	 * requested.
	 */
	public interface OnDateClickListener {
		void onDateClick(String date);
	}

	/**
	 * Called after weekStart has moved, so the listener already sees the new week; no call happens
	 * when a flag blocks the move.
	 */
	public interface onSwipeGestureListener {
		/** moved to the previous week */
		void onRightSwipe();

		/** moved to the next week */
		void onLeftSwipe();
	}

	/**
	 * The zero-padded, fixed-width pattern is what lets compareTo on these strings order dates
	 * chronologically for the range checks.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Only setFirstSelectDay and onFling move this; day() and onDraw work on clones.
	 */
	private final Calendar weekStart = Calendar.getInstance();
	private String selectDay;
	/**
	 * Parallel lists: the state at index k belongs to the date at index k. Neither list may be
	 * null, because onDraw calls indexOf and size on them.
	 */
	private List<String> selectDates = new ArrayList<String>();
	private List<String> selectState = new ArrayList<String>();
	/**
	 * Inclusive bounds; if either is null, no day can be tapped and none is coloured as in plan.
	 */
	private String firstDay, lastDay;
	/**
	 * Both start false, so flings do nothing until the host sets them.
	 */
	private boolean showLastWeek, showNextWeek;
	private OnDateClickListener onDateClickListener;
	private onSwipeGestureListener swipeGestureListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;

	public WeekCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This must run before setFirstSelectDay below. With Sunday as the first day, setting
		// DAY_OF_WEEK to Monday on a Sunday would give the following Monday instead of the one
		// before.
		weekStart.setFirstDayOfWeek(Calendar.MONDAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// Starts on the current week with today selected.
		setFirstSelectDay(format.format(Calendar.getInstance().getTime()));
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true lets onTouchEvent claim the gesture; otherwise the view gets no
				// further events and no tap or fling is reported.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The column is x*7/width, truncated: with width 700 and x 350 it is 3, Thursday.
				// At the right edge x*7/width can reach 7, which day() clamps to 6.
				String date = day((int) (e.getX() * 7 / getWidth()));
				if (firstDay != null && lastDay != null && date.compareTo(firstDay) >= 0 && date.compareTo(lastDay) <= 0) {
					selectDay = date;
					invalidate();
					if (onDateClickListener != null) {
						onDateClickListener.onDateClick(date);
					}
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Mostly vertical flings are declined so a scrolling parent can take them.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A positive velocityX means the finger moved right, which shows the earlier week.
				if (velocityX > 0 && showLastWeek) {
					weekStart.add(Calendar.DATE, -7);
					invalidate();
					if (swipeGestureListener != null) {
						swipeGestureListener.onRightSwipe();
					}
				} else if (velocityX < 0 && showNextWeek) {
					weekStart.add(Calendar.DATE, 7);
					invalidate();
					if (swipeGestureListener != null) {
						swipeGestureListener.onLeftSwipe();
					}
				}
				// The fling is consumed even when a flag blocks the move.
				return true;
			}
		});
	}

	/** Selects the day and shows its week. */
	public void setFirstSelectDay(String date) {
		selectDay = date;
		try {
			// If parsing fails, weekStart keeps its old date, so the earlier week stays shown
			// while selectDay holds the new string.
			weekStart.setTime(format.parse(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Goes back to the Monday of the same week, relying on the first day set in the
		// constructor.
		weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		invalidate();
	}

	public void setSelectDates(List<String> dates) {
		// The list is kept by reference, so later changes by the caller show at the next redraw.
		selectDates = dates;
		invalidate();
	}

	public void setSelectState(List<String> states) {
		selectState = states;
		invalidate();
	}

	/**
	 * This setter and the three below do not call invalidate; they take effect on the next redraw
	 * or tap.
	 */
	public void setFirstDay(String day) {
		firstDay = day;
	}

	public void setLastDay(String day) {
		lastDay = day;
	}

	public void setIsPlanShowLastWeek(boolean show) {
		showLastWeek = show;
	}

	public void setIsPlanShowNextWeek(boolean show) {
		showNextWeek = show;
	}

	public void setOnDateClickListener(OnDateClickListener listener) {
		onDateClickListener = listener;
	}

	public void setSwipeGestureListener(onSwipeGestureListener listener) {
		swipeGestureListener = listener;
	}

	/** "yyyy-MM-dd" of the shown week's day i (0 = Monday) */
	private String day(int i) {
		Calendar c = (Calendar) weekStart.clone();
		// The index is clamped to 0..6 so taps at the edges still map to Monday or Sunday.
		c.add(Calendar.DATE, Math.max(0, Math.min(6, i)));
		return format.format(c.getTime());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A preferred height of 64 dp, so at density 2 it is 128 px; resolveSize still obeys an
		// exact or at-most height from the parent.
		int h = (int) (64 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, h = getHeight();
		// Today is worked out again on each draw, so its highlight follows the clock.
		String today = format.format(Calendar.getInstance().getTime());
		Calendar c = (Calendar) weekStart.clone();
		for (int i = 0; i < 7; i++) {
			String date = format.format(c.getTime());
			float x = cw * i + cw / 2;
			paint.setTextSize(h * 0.16f);
			paint.setColor(0xff999999);
			// %ta gives the weekday abbreviation of the default locale.
			canvas.drawText(String.format("%ta", c), x, h * 0.22f, paint);
			boolean inPlan = firstDay != null && lastDay != null && date.compareTo(firstDay) >= 0 && date.compareTo(lastDay) <= 0;
			// Selection wins over the today colour: the number is drawn white on a filled blue
			// circle.
			if (date.equals(selectDay)) {
				paint.setColor(0xff4691e9);
				canvas.drawCircle(x, h * 0.5f, Math.min(cw, h) * 0.22f, paint);
				paint.setColor(0xffffffff);
			} else {
				paint.setColor(date.equals(today) ? 0xff4691e9 : inPlan ? 0xff333333 : 0xffbbbbbb);
			}
			paint.setTextSize(h * 0.22f);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), x, h * 0.58f, paint);
			// If a date appears twice, only its first index and state are used.
			int k = selectDates.indexOf(date);
			if (k >= 0) {
				// A missing state becomes "", which draws the grey dot.
				String state = k < selectState.size() ? selectState.get(k) : "";
				paint.setColor("0".equals(state) ? 0xffff9800 : "1".equals(state) ? 0xff4caf50 : 0xff999999);
				canvas.drawCircle(x, h * 0.85f, h * 0.05f, paint);
			}
			c.add(Calendar.DATE, 1);
		}
	}
}
