/*
 * Shows download progress with one cancel button. Pressing that button or the back key closes the
 * dialog and sets the static UpdateManager.cancelUpdate flag to true. The progress bar is exposed
 * through a static field, so other code can update it after onCreate has run.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.me.model.UpdateManager;
import com.sunny.R;
import com.utils.RunningProgressBar;

public class DownloadDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Button cancelBtn;

	/**
	 * This stays null until onCreate runs, and each new dialog replaces it with its own bar.
	 */
	public static RunningProgressBar mProgress;

	Activity mActivity;
	Context context;
	int layoutRes;

	public DownloadDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}

	public DownloadDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}

	public DownloadDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		mActivity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		// The layout must define download_cancel_btn and download_progress; if either is missing,
		// the lookup returns null and the calls below fail.
		cancelBtn = (Button) findViewById(R.id.download_cancel_btn);
		mProgress = (RunningProgressBar) findViewById(R.id.download_progress);
		cancelBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download_cancel_btn) {
			this.dismiss();
			UpdateManager.cancelUpdate = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default cancel does not run; back is
		// handled exactly like the cancel button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			UpdateManager.cancelUpdate = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
