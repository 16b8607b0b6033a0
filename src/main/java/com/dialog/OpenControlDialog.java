/*
 * Yes/no prompt whose title and button labels come from string resources. It reports the user's
 * choice to a Handler supplied by the caller, sending an empty message with what 1 for yes and 3
 * for no, and then closes. Its dismiss is skipped while the owning activity is finishing.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sunny.R;

public class OpenControlDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button confirmBtn;
	private Button cancleBtn;
	private TextView title;
	private String string;

	private int time = 10;
	private int type;

	/**
	 * This is set only by the four-argument constructor; the other constructors leave it null, and
	 * onClick uses it without a check.
	 */
	private Handler handler;
	private Thread thread;

	Activity mActivity;
	Context context;
	int layoutRes;

	public OpenControlDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}

	public OpenControlDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}

	public OpenControlDialog(Context context, int theme, int resLayout,
			Handler controlhandler) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		handler = controlhandler;
		mActivity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		title = (TextView) findViewById(R.id.title_dialog);
		// The title and both button labels are set here in code, replacing whatever text the
		// layout declares for these views.
		string = mActivity.getResources().getString(R.string.open_control_info);
		title.setText(string);
		confirmBtn = (Button) findViewById(R.id.outdoorbegin_confirm_btn);
		cancleBtn = (Button) findViewById(R.id.outdoorbegin_cancle_btn);
		confirmBtn.setText(mActivity.getResources().getString(R.string.yes));
		cancleBtn.setText(mActivity.getResources().getString(R.string.no));
		confirmBtn.setTextColor(0xFF1E90FF);
		cancleBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outdoorbegin_cancle_btn:
			// sendEmptyMessage queues the code on the handler's looper, so the receiver acts after
			// this click returns.
			handler.sendEmptyMessage(3);
			this.dismiss();

			break;
		case R.id.outdoorbegin_confirm_btn:
			handler.sendEmptyMessage(1);
			this.dismiss();
			break;
		}
	}

	@Override
	public void dismiss() {
		// If mActivity is null or the activity is finishing, the dialog is not closed and goes
		// away with the activity.
		if (null != mActivity && !mActivity.isFinishing()) {
			super.dismiss();
		}

	}
}
