/*
 * Confirm starts the system request to enable Bluetooth, then the dialog closes. The layout must
 * provide both buttons.
 */
package com.dravitro.custom;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sunny.R;

/**
 * Bluetooth is off: confirm asks the system to turn it on, cancel just closes.
 */
public class IsOpenBluDialog extends Dialog implements View.OnClickListener {
	/**
	 * Kept because the enable request is started through the caller's context.
	 */
	private Context context;
	private int layoutRes;

	public IsOpenBluDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		findViewById(R.id.openblu_confirm_btn).setOnClickListener(this);
		findViewById(R.id.openblu_cancle_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.openblu_confirm_btn) {
			// Started without a result, so the dialog's caller is not told whether Bluetooth was
			// turned on.
			context.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
		dismiss();
	}
}
