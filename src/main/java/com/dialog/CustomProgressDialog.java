/*
 * Builds a progress dialog that is centered on screen and uses a fixed style and layout. It keeps
 * the most recently built dialog in a static field, which the setter-style methods return. Its
 * dismiss override does not close the dialog once the owning activity is finishing.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.sunny.R;

public class CustomProgressDialog extends Dialog {

	Activity mParentActivity;

	/**
	 * Each createDialog call overwrites this, so setTitile and setMessage on any instance return
	 * the latest dialog created, which may not be this instance.
	 */
	private static CustomProgressDialog customProgressDialog = null;
	private Context context = null;

	public CustomProgressDialog(Context context) {
		super(context);
		this.context = context;
		// The cast requires an Activity context and throws ClassCastException for any other kind;
		// dismiss relies on this activity to check isFinishing.
		mParentActivity = (Activity) context;

	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		mParentActivity = (Activity) context;
	}

	public static CustomProgressDialog createDialog(Context context) {
		customProgressDialog = new CustomProgressDialog(context,
				R.style.CustomProgressDialog);
		customProgressDialog.setContentView(R.layout.custom_progressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return customProgressDialog;
	}

	@Override
	public void dismiss() {
		// While the activity is finishing, the dismiss call is skipped and the window goes away
		// with the activity instead.
		if (null != mParentActivity && !mParentActivity.isFinishing()) {
			super.dismiss();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {

			return;
		}
	}

	// The title is ignored; returns the shared dialog instance.
	public CustomProgressDialog setTitile(String strTitle) {
		return customProgressDialog;
	}

	// The message is ignored; returns the shared dialog instance.
	public CustomProgressDialog setMessage(String strMessage) {

		return customProgressDialog;
	}
}
