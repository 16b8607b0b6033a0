package com.lib.bluetooth.dataparse;

import com.lib.bluetooth.bean.BuleToothDataModel;

import java.util.List;

/**
 * A machine's side of the protocol: the commands the service sends on connect and on each poll,
 * and the parser of the machine's reply frames.
 */
public abstract class BlueToothPresenter {

	/** User packet: id (LE32), age, sex, height, weight. */
	public abstract void writeUserInfo(String uid, String age, String h, String w, String sex);

	/** The status poll's command, sent outside the queue; the service frames it like every command. */
	public abstract byte[] getStatus();

	public abstract void getDeviceInfo();

	/**
	 * Parses one frame of length bytes. A reply to the head of recSends removes it from the
	 * queue.
	 */
	public abstract void processReadData(byte[] data, int length, List<BuleToothDataModel> recSends);
}
