/*
 * Full-screen bottom popup whose wheels hold zero-based positions: year item i is 1900 + i, month
 * item i is month i + 1 and day item i is day i + 1. Turning the year or month wheel rebuilds the
 * day wheel, so it only lists days that month has. Every button, the empty area included,
 * dismisses the window. On confirm, the progress dialog and the save task run only when the
 * network is up; otherwise a no-network dialog appears instead.
 */
package com.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.custom.wheel.adapters.GoalTextAdapter;
import com.custom.wheel.views.OnBirthListener;
import com.custom.wheel.views.OnWheelChangedListener;
import com.custom.wheel.views.WheelView;
import com.dialog.CustomProgressDialog;
import com.me.asynctask.SaveDeailinfoAsyncTask;
import com.sunny.R;
import com.utils.DialogUtil;
import com.utils.NetConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom wheels for year, month and day. Confirm tells the listener (unpadded values) and saves
 * the birthday as yyyy-MM-dd; the save task answers the host's handler.
 */
public class BirthdayPopup extends PopupWindow implements View.OnClickListener, OnWheelChangedListener {

	/**
	 * Base year for the year wheel: item 5 shows 1905.
	 */
	private static final int START_YEAR = 1900;
	private Activity mActivity;
	private NetConnect mConnect;
	private CustomProgressDialog mProgressDialog;
	private Handler mHandler;
	private OnBirthListener mListener;
	private WheelView yearWheel, monthWheel, dayWheel;

	public BirthdayPopup(Activity activity, NetConnect netConnect, CustomProgressDialog progressDialog, Handler handler) {
		this.mActivity = activity;
		this.mConnect = netConnect;
		this.mProgressDialog = progressDialog;
		this.mHandler = handler;
		View contentView = View.inflate(activity, R.layout.popup_birthday, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.AnimBottom);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		yearWheel = (WheelView) contentView.findViewById(R.id.birthday_year);
		monthWheel = (WheelView) contentView.findViewById(R.id.birthday_month);
		dayWheel = (WheelView) contentView.findViewById(R.id.birthday_day);
		// Lists 1900 up to the current year inclusive, so the list gets one item longer each new
		// calendar year.
		yearWheel.setViewAdapter(new GoalTextAdapter(activity, numbers(START_YEAR, Calendar.getInstance().get(Calendar.YEAR)), 0, 20, 20));
		monthWheel.setViewAdapter(new GoalTextAdapter(activity, numbers(1, 12), 0, 20, 20));
		// Builds the day wheel for whatever year and month the wheels show now, starting on day 1.
		setDays(1);
		yearWheel.addChangingListener(this);
		monthWheel.addChangingListener(this);
		contentView.findViewById(R.id.birthday_confirm).setOnClickListener(this);
		contentView.findViewById(R.id.birthday_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.birthday_empty).setOnClickListener(this);
	}

	/**
	 * Month is 1 to 12 and day starts at 1; year and month are set first because setDays reads
	 * both wheels to size the month.
	 */
	public void setDate(int year, int month, int day) {
		yearWheel.setCurrentItem(year - START_YEAR);
		monthWheel.setCurrentItem(month - 1);
		setDays(day);
	}

	public void show() {
		showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void setBirthdayListener(OnBirthListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Carries the chosen day over and lets setDays clamp it: day 31 becomes 30 after switching
		// to a 30-day month.
		setDays(dayWheel.getCurrentItem() + 1);
	}

	/** Fills the day wheel for the chosen month, keeping the day where it still exists. */
	private void setDays(int day) {
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based like the month wheel's index, so it is passed as is; day
		// 1 keeps the set from rolling into the next month, as day 31 in February would.
		c.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		// Takes leap years into account: February gives 29 in a leap year and 28 otherwise.
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Zero-based index of the kept day, so day must be at least 1; day 31 with max 30 gives
		// index 29.
		int d = Math.min(day, max) - 1;
		dayWheel.setViewAdapter(new GoalTextAdapter(mActivity, numbers(1, max), d, 20, 20));
		dayWheel.setCurrentItem(d);
	}

	private static ArrayList<String> numbers(int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i + "");
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// Runs for confirm, cancel and the empty area alike, before the tapped view is checked.
		dismiss();
		if (v.getId() != R.id.birthday_confirm) {
			return;
		}
		int year = START_YEAR + yearWheel.getCurrentItem();
		int month = monthWheel.getCurrentItem() + 1;
		int day = dayWheel.getCurrentItem() + 1;
		if (mListener != null) {
			mListener.onClick(year + "", month + "", day + "");
		}
		// The listener has already been told by now, even when the save below cannot run.
		if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
			mProgressDialog.show();
			// Month and day are zero-padded, so 7 and 3 are written as 07 and 03; Locale.US keeps
			// the digits ASCII whatever the device language. The other fields and the bitmap are
			// passed as null.
			new SaveDeailinfoAsyncTask(mActivity, mConnect, mProgressDialog, mHandler,
					String.format(Locale.US, "%d-%02d-%02d", year, month, day), null, null, null, null, null, null)
					.execute((Bitmap) null);
		} else {
			DialogUtil.NoNetDaiog(mActivity);
		}
	}
}
