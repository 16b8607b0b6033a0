/*
 * Turns BLE scan results into a list of TreadmillInfoModel entries, one per device address.
 * initScanData reads a model and serial from each advertisement record, adds new matching devices
 * and refreshes the RSSI of known ones, and passes new or image-less entries to
 * BlueToothUtility.findTreadmilDB. getType then derives the machine type from a listed device's
 * model and copies its model and serial into BLEUtility's static fields.
 */
package com.lib.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothUtility;

import java.util.ArrayList;

public class BLEScanManager {

	private int modelMidByte1;
	private int modelMidByte2;
	private int modelLowByte;
	private long modelHighByte;
	private int serialMidByte1;
	private int serialMidByte2;
	private int serialLowByte;
	private long serialHighByte;
	private int byteNum;
	private String model;
	private boolean isAdd = false;
	private boolean isMyDevice = false;
	private ArrayList<TreadmillInfoModel> deviceList = new ArrayList<TreadmillInfoModel>();
	private BlueToothUtility bluetoothutil;
	private Context context;
	public static int type;

	public BLEScanManager(Context c) {
		this.context = c;
	}

	/**
	 * Called once per scan result. With INTENT_READ true only devices whose record carries a valid
	 * block are listed; with false every scanned device is listed.
	 */
	public void initScanData(BluetoothDevice device, int rssi, byte[] sRecord,
			boolean INTENT_READ) {
		if (bluetoothutil == null)
			bluetoothutil = new BlueToothUtility(context);
		byteNum = 0;
		isMyDevice = false;
		isAdd = false;
		// Advertisement data is a chain of structures: a length byte, then a type byte and data. A
		// zero length or the end of the array stops the walk. Example: 02 01 06 0E FF ... skips
		// the first structure (length 2, so byteNum becomes 3) and parses the second, whose type
		// is 0xFF and length 14.
		while (byteNum + 1 < sRecord.length && sRecord[byteNum] != 0) {
			if ((sRecord[byteNum + 1] & 0xFF) == 0xFF
					&& (sRecord[byteNum] & 0xFF) >= 13
					&& byteNum + 13 < sRecord.length) {
				// Model bytes sit low byte first, so 01 02 03 04 gives 0x04030201 = 67305985; the
				// top byte is widened to long so 0x80 and above stay positive.
				modelLowByte = sRecord[byteNum + 2] & 0xFF;
				modelMidByte1 = (sRecord[byteNum + 3] & 0xFF) << 8;
				modelMidByte2 = (sRecord[byteNum + 4] & 0xFF) << 16;
				modelHighByte = ((long) (sRecord[byteNum + 5] & 0xFF)) << 24;

				serialLowByte = sRecord[byteNum + 6] & 0xFF;
				serialMidByte1 = (sRecord[byteNum + 7] & 0xFF) << 8;
				serialMidByte2 = (sRecord[byteNum + 8] & 0xFF) << 16;
				serialHighByte = ((long) (sRecord[byteNum + 9] & 0xFF)) << 24;
				// XOR checksum over the 12 manufacturer data bytes
				int sun = 0;
				sun ^= (sRecord[byteNum + 2] & 0xFF);
				for (int i = 0; i < 11; i++) {
					sun ^= (sRecord[byteNum + 3 + i] & 0xFF);
				}
				// A failing block still ends the walk, so later structures are never read.
				if (sun == 0) {
					isMyDevice = true;
				}
				break;
			}
			byteNum += ((sRecord[byteNum] & 0xFF) + 1);
		}
		// 部分设备无返回蓝牙搜索数据，设连接所以数据返回都一样
		if (!INTENT_READ && !isMyDevice) {
			// Without INTENT_READ, a device is accepted even without a valid record, and its model
			// and serial are forced to 0.
			isMyDevice = true;
			modelLowByte = 0;
			modelMidByte1 = 0;
			modelMidByte2 = 0;
			modelHighByte = 0;
			serialLowByte = serialMidByte1 = serialMidByte2 = 0;
			serialHighByte = 0;
		}
		// The parts are added as numbers before the empty string is appended, so model holds the
		// decimal form of the 32-bit value.
		model = modelLowByte + modelMidByte1 + modelMidByte2 + modelHighByte
				+ "";
		long longSerial = serialLowByte + serialMidByte1 + serialMidByte2
				+ serialHighByte;

		// A known address only gets a fresh RSSI, and the database lookup repeats while its entry
		// has no image.
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDevice().getAddress()
					.equals(device.getAddress())) {
				deviceList.get(i).setRssi(rssi);
				isAdd = true;
				if (deviceList.get(i).getImage() == null
						|| deviceList.get(i).getImage().isEmpty()) {
					bluetoothutil.findTreadmilDB(deviceList.get(i).getModel(),
							deviceList.get(i).getSerial(), deviceList.get(i));
				}
			}
		}
		if (!isAdd && isMyDevice) {
			Log.e("device.name = ", "device.name = " + device.getName());
			Log.e("device.adress = ", "device.adress = " + device.getAddress());
			TreadmillInfoModel treadmillinfo = new TreadmillInfoModel(device,
					model, rssi);
			treadmillinfo.setSerial(longSerial + "");
			deviceList.add(treadmillinfo);
			bluetoothutil.findTreadmilDB(model, longSerial + "", treadmillinfo);
		}
	}

	public ArrayList<TreadmillInfoModel> getDeviceList() {
		return deviceList;
	}

	/**
	 * Returns the top 4 bits of the model (model / 2^28), so 268435461 gives 1. With no match it
	 * returns 0 and leaves BLEUtility.MODEL and SERIAL unchanged.
	 */
	public int getType(String address) {
		int type = 0;
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceList.get(i).getDevice().getAddress().equals(address)) {
				type = (int) (Long.valueOf(deviceList.get(i).getModel()) / (long) 268435456);
				BLEUtility.MODEL = deviceList.get(i).getModel();
				BLEUtility.SERIAL = deviceList.get(i).getSerial();
			}
		}
		return type;
	}

	public void clear() {
		deviceList.clear();
	}

}
