/*
 * Dialog built from a caller-supplied layout, which must contain both noNetDaiog button ids;
 * otherwise findViewById returns null and onCreate throws. Either button dismisses the dialog, and
 * the confirm button first starts the system wireless settings screen through the context given at
 * construction.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import com.sunny.R;

/**
 * Tells that the network is off: cancel closes it, confirm opens the system network settings.
 */
public class NoNetDaiogDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private int layoutRes;

	public NoNetDaiogDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		Button cancelBtn = (Button) findViewById(R.id.noNetDaiog_cancel_btn);
		Button confirmBtn = (Button) findViewById(R.id.noNetDaiog_confirm_btn);
		// 0xFF1E90FF is an ARGB value; the leading FF makes the colour fully opaque.
		cancelBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.noNetDaiog_confirm_btn) {
			context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		}
		// This runs for both buttons, so the dialog closes after the settings screen has been
		// launched.
		dismiss();
	}
}
