/*
 * Built only through createDialog, which sets the layout and the device name. setMessage can then
 * change the status text while the dialog stays open.
 */
package com.dravitro.custom;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.TextView;

import com.sunny.R;

/**
 * Progress dialog shown while a machine or strap connects: its name and a message.
 */
public class ConnectTreadmillDialog extends Dialog {

	/**
	 * Private, so callers must use createDialog and get a dialog with its content already set.
	 */
	private ConnectTreadmillDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ConnectTreadmillDialog createDialog(Context context, BluetoothDevice device) {
		// The device must not be null, since its name is read right away.
		ConnectTreadmillDialog dialog = new ConnectTreadmillDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.custom_connecttreadmill_dialog);
		((TextView) dialog.findViewById(R.id.connect_device_name)).setText(device.getName());
		return dialog;
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.connect_message)).setText(message);
	}
}
