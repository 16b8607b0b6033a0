/*
 * Static helpers that each build one custom dialog with the shared `customIsOpenbluDailogStyle`
 * theme and a layout of their own, stop it closing on outside touches, and show it at once. No
 * state is kept between calls, so the helpers can be called in any order and as often as needed,
 * and each call opens a new dialog instance. Arguments other than the Context are passed straight
 * through to the dialog's constructor.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dialog.IndoorConnectedInfoDialog;
import com.dialog.IndoorInfoDialog;
import com.dialog.NoNetDaiogDialog;
import com.dialog.OpenNoLoginSportDialog;
import com.dialog.OutLoginDialog;
import com.dorlaria.custom.AbandonPlanDialog;
import com.dravitro.custom.InfoDialog;
import com.dravitro.custom.MainInfoDialog;
import com.dravitro.custom.NoSupportedBluDialog;
import com.dravitro.custom.StopRunLowDialog;
import com.sunny.R;

public class DialogUtil {

	public static void NoSupportedBLE(Context context) {
		NoSupportedBluDialog dialog = new NoSupportedBluDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_nosupportedblu_dialog);
		// This only stops taps outside the dialog window from cancelling it. The back key is not
		// affected by this call.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * The four helpers from here to `indoorInfoDialog` all use the `custom_info_dialog` layout.
	 * They differ only in which dialog class receives the value text.
	 */
	public static void infoDialog(Context context, String value) {
		InfoDialog dialog = new InfoDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_info_dialog, value);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void mainInfoDialog(Context context, String value) {
		MainInfoDialog dialog = new MainInfoDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_info_dialog, value);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void indoorConnectedInfoDialog(Context context, String value) {
		IndoorConnectedInfoDialog dialog = new IndoorConnectedInfoDialog(
				context, R.style.customIsOpenbluDailogStyle,
				R.layout.custom_info_dialog, value);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void indoorInfoDialog(Context context, String value) {
		IndoorInfoDialog dialog = new IndoorInfoDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_info_dialog, value);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	

	/**
	 * This is the only helper here that passes a caller's Handler into its dialog.
	 */
	public static void StopRunLow(Context context, Handler handler) {
		StopRunLowDialog dialog = new StopRunLowDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_stoprunlow_dialog, handler);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	
	public static void NoNetDaiog(Context context) {
		NoNetDaiogDialog dialog = new NoNetDaiogDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_nonetdaiog_dialog);

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Unlike the other helpers, this one requires an Activity rather than any Context.
	 */
	public static void outLogin(Activity activity) {
		OutLoginDialog dialog = new OutLoginDialog(activity,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_outlogin_dialog);

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * The message is handed to the dialog along with the abandon-plan layout.
	 */
	public static void abandonPlanDialog(Context context,String msg) {
		AbandonPlanDialog dialog = new AbandonPlanDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_abandon_plan_dialog, msg);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	
	/**
	 * Shows the dialog built on the `custom_nologin_new_dialog` layout, with the same style and
	 * outside-touch rule as the rest.
	 */
	public static void beginNoLoginNew(Context context) {
		OpenNoLoginSportDialog dialog = new OpenNoLoginSportDialog(context,
				R.style.customIsOpenbluDailogStyle,
				R.layout.custom_nologin_new_dialog);

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
