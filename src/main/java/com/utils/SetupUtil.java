package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's settings: imperial units, keeping the screen on during a run, and deleting records from the history.
 */
public class SetupUtil {

	private SharedPreferences sp;

	public SetupUtil(Context context) {
		sp = context.getSharedPreferences("setup_setting", Context.MODE_PRIVATE);
	}

	public boolean isEnglishUnit() {
		return sp.getBoolean("english_unit", false);
	}

	/** Switches between metric and imperial units. */
	public void setEnglishUnit() {
		sp.edit().putBoolean("english_unit", !isEnglishUnit()).commit();
	}

	public boolean isHighlight() {
		return sp.getBoolean("highlight", false);
	}

	/** Switches keeping the screen on during a run. */
	public void setHighlight() {
		sp.edit().putBoolean("highlight", !isHighlight()).commit();
	}

	public boolean isDeleteRecords() {
		return sp.getBoolean("delete_records", true);
	}
}
