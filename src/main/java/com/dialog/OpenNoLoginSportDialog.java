/*
 * Offers two routes to a user who is not logged in. The button with the cancel id opens
 * LoginActivity, and the confirm button opens IndoorMainActivity. After either choice the dialog
 * closes. Both screens are started from the owning activity.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.me.activity.LoginActivity;
import com.dravitro.IndoorMainActivity;
import com.sunny.R;

public class OpenNoLoginSportDialog extends Dialog implements View.OnClickListener {

	private Button confirmBtn;
	private Button cancelBtn;

	Activity mActivity;
	Context context;
	int layoutRes;

	/**
	 * This is reused by both click branches and holds whichever intent was built last.
	 */
	private Intent intent;

	public OpenNoLoginSportDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}
	public OpenNoLoginSportDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}
	public OpenNoLoginSportDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		mActivity = (Activity) context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.opennologin_confirm_btn);
		// The layout must contain opennologin_confirm_btn and opennologin_cancel_btn, because both
		// are used without a null check.
		cancelBtn = (Button) findViewById(R.id.opennologin_cancel_btn);
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.opennologin_cancel_btn:
			// This cancel button does more than close the dialog: it sends the user to the login
			// screen.
			intent = new Intent(mActivity, LoginActivity.class);
			mActivity.startActivity(intent);
			this.dismiss();
			break;
		case R.id.opennologin_confirm_btn:
			// Confirming continues without logging in and opens the indoor main screen.
			intent = new Intent(mActivity, IndoorMainActivity.class);
			mActivity.startActivity(intent);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
