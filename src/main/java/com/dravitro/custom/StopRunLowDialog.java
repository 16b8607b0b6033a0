/*
 * Forwards the user's choice through the Handler it is given; the dialog closes after either
 * button.
 */
package com.dravitro.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.sunny.R;

/**
 * A run too short to be saved: confirm sends what=2 (stop) to the handler, cancel goes on.
 */
public class StopRunLowDialog extends Dialog implements View.OnClickListener {
	private int layoutRes;
	/**
	 * Must be non-null if confirm can be pressed.
	 */
	private Handler handler;

	public StopRunLowDialog(Context context, int theme, int resLayout, Handler handler) {
		super(context, theme);
		this.layoutRes = resLayout;
		this.handler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		findViewById(R.id.stoprunlow_confirm_btn).setOnClickListener(this);
		findViewById(R.id.stoprunlow_cancle_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.stoprunlow_confirm_btn) {
			// The message is queued to the Handler's own thread; cancel sends nothing.
			handler.sendEmptyMessage(2);
		}
		dismiss();
	}
}
