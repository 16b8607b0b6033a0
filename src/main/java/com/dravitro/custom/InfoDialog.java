/*
 * Keeps the layout and message until onCreate, which runs on first show, then inflates and fills
 * them. The layout must contain info_text and info_confirm_btn.
 */
package com.dravitro.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sunny.R;

/**
 * A message with one confirm button that closes it (layout custom_info_dialog).
 */
public class InfoDialog extends Dialog implements View.OnClickListener {
	private int layoutRes;
	private String message;

	public InfoDialog(Context context, int theme, int resLayout, String message) {
		super(context, theme);
		this.layoutRes = resLayout;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		((TextView) findViewById(R.id.info_text)).setText(message);
		findViewById(R.id.info_confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
