/*
 * Holds only its layout; onCreate inflates it and wires the confirm button.
 */
package com.dravitro.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sunny.R;

/**
 * The phone has no Bluetooth LE: a notice closed by its confirm button.
 */
public class NoSupportedBluDialog extends Dialog implements View.OnClickListener {
	private int layoutRes;

	/**
	 * The layout must contain nosupported_confirm_btn.
	 */
	public NoSupportedBluDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		findViewById(R.id.nosupported_confirm_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
