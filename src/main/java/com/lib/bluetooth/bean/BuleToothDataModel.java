package com.lib.bluetooth.bean;

/**
 * One queued command (unframed, [0] is the SYS byte) and how often it has been written.
 */
public class BuleToothDataModel {
	private byte[] data;
	private int sendCount;

	public BuleToothDataModel(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getSendCount() {
		return sendCount;
	}

	public void addSendCount() {
		sendCount++;
	}
}
