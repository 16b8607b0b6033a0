package com.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Disables a "send code" button for a while, showing the seconds left, then restores its label.
 */
public class TimeCountUtil extends CountDownTimer {
	private TextView mButton;
	private CharSequence mLabel;

	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval, TextView button) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mLabel = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mButton.setEnabled(false);
		mButton.setText(millisUntilFinished / 1000 + "s");
	}

	@Override
	public void onFinish() {
		mButton.setText(mLabel);
		mButton.setEnabled(true);
	}
}
