/*
 * Holds one machine found in a scan: the Bluetooth device and model string, fixed at construction,
 * with rssi, serial, image, factory and name filled in later through setters. getTreadmillName
 * prefers the stored name and falls back to the device's advertised name.
 */
package com.lib.bluetooth.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A machine seen in a scan, with the details found for its model.
 */
public class TreadmillInfoModel {
	private BluetoothDevice device;
	private String model;
	private String serial;
	private int rssi;
	private String image;
	private String factory;
	private String name;

	public TreadmillInfoModel(BluetoothDevice device, String model, int rssi) {
		this.device = device;
		this.model = model;
		this.rssi = rssi;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	public String getModel() {
		return model;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFactory() {
		return factory;
	}

	public void setFactory(String factory) {
		this.factory = factory;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The name from the server's details, else the advertised name. */
	public String getTreadmillName() {
		// An empty name counts as missing, so a blank stored name still shows the advertised one.
		// The fallback needs a non-null device.
		if (name != null && !name.equals("")) {
			return name;
		}
		return device.getName();
	}
}
