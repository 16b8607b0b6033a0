package com.dravitro.custom;

import android.content.Context;

/**
 * The info dialog as DialogUtil.mainInfoDialog shows it.
 */
public class MainInfoDialog extends InfoDialog {

	public MainInfoDialog(Context context, int theme, int resLayout, String message) {
		super(context, theme, resLayout, message);
	}
}
