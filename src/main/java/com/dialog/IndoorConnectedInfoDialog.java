/*
 * Shows a message with a single confirm button. Confirming closes the dialog, calls unConnect on
 * the binder of the owning IndoorConnectedActivity, and then finishes that activity. The message
 * text is set only by the four-argument constructor.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dravitro.IndoorConnectedActivity;
import com.sunny.R;

public class IndoorConnectedInfoDialog extends Dialog implements View.OnClickListener {

	private Button cancelBtn;
	private TextView infoTextView;
	Activity mActivity;
	Context context;
	int layoutRes;
	/**
	 * This stays null unless the four-argument constructor was used; onCreate passes it to the
	 * text view unchanged.
	 */
	private String message;

	public IndoorConnectedInfoDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}
	public IndoorConnectedInfoDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}
	public IndoorConnectedInfoDialog(Context context, int theme, int resLayout, String message) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		this.message = message;
		mActivity = (Activity) context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		cancelBtn = (Button) findViewById(R.id.info_confirm_btn);
		infoTextView = (TextView) findViewById(R.id.info_text);
		infoTextView.setText(message);
		cancelBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.info_confirm_btn) {
			this.dismiss();
			// The context must be an IndoorConnectedActivity, otherwise this cast throws
			// ClassCastException; the binder field is read directly from that activity.
			IndoorConnectedActivity outdoorStartRunActivity = (IndoorConnectedActivity)context;
			outdoorStartRunActivity.binder.unConnect();
			// Disconnect runs before finish, so the connection is released while the activity is
			// still alive.
			outdoorStartRunActivity.finish();
		}
	}
}
