/*
 * Two-button prompt. Confirm opens SettingsActivity from the owning context and then closes the
 * dialog; cancel only closes it. The text colour and the click listener are set in code for both
 * buttons after the layout is inflated.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.custom.SpringProgressView;
import com.me.activity.SettingsActivity;
import com.sunny.R;

public class IsSetImperialUnitDialog extends Dialog implements View.OnClickListener {

	public static SpringProgressView mProgress;

	private Button confirmBtn;
	private Button cancelBtn;


	Activity mActivity;
	Context context;
	/**
	 * This is 0 unless one of the layout-taking constructors was used, and onCreate passes it
	 * straight to setContentView.
	 */
	int layoutRes;
	public IsSetImperialUnitDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}
	public IsSetImperialUnitDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}
	public IsSetImperialUnitDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		mActivity = (Activity) context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// The layout passed in must define both noNetDaiog button ids, because they are used
		// without a null check.
		cancelBtn = (Button) findViewById(R.id.noNetDaiog_cancel_btn);
		confirmBtn = (Button) findViewById(R.id.noNetDaiog_confirm_btn);
		cancelBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noNetDaiog_cancel_btn:
			this.dismiss();
			break;
		case R.id.noNetDaiog_confirm_btn:
			// The intent is built from the dialog's owning activity, so SettingsActivity opens on
			// top of that activity; the dialog is then dismissed over it.
			Intent intent = new Intent(context, SettingsActivity.class);
			context.startActivity(intent);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
