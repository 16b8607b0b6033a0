// Stand-in (test only): a heart-rate strap on the standard Heart Rate profile (180D, measurement 2A37).
package com.sunny.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Advertises the Heart Rate service and, once the app turns notifications on, notifies one
 * measurement a second: flags then bpm as uint8, or uint16 when sixteenBit is set.
 */
public class HeartRateStrapStandIn extends RadioStandIn {
	private BluetoothGattCharacteristic measurement;
	private boolean notifying;
	public int bpm = 72;
	public boolean sixteenBit;

	HeartRateStrapStandIn(String address, String name, int rssi) {
		super(address, name, advert(name), rssi);
	}

	static byte[] advert(String name) {
		byte[] b = new byte[3 + 4 + 2 + name.length()];
		b[0] = 2;
		b[1] = 1;
		b[2] = 6;
		b[3] = 3;
		b[4] = 3;// complete list of 16-bit service UUIDs
		b[5] = 0x0D;
		b[6] = 0x18;
		b[7] = (byte) (name.length() + 1);
		b[8] = 9;
		System.arraycopy(name.getBytes(), 0, b, 9, name.length());
		return b;
	}

	@Override
	BluetoothGattService service() {
		BluetoothGattService s = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		measurement = characteristic(s, UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		return s;
	}

	@Override
	BluetoothGattCharacteristic notifyCharacteristic() {
		return measurement;
	}

	@Override
	void onWrite(byte[] value) {
	}

	public boolean isNotifying() {
		return notifying;
	}

	@Override
	void onLink(boolean up) {
		boolean start = up && !notifying;
		notifying = up;
		if (start) {
			handler.postDelayed(beat, 1000);
		}
	}

	private final Runnable beat = new Runnable() {
		public void run() {
			if (!notifying) {
				return;
			}
			send(sixteenBit ? new byte[] { 1, (byte) bpm, (byte) (bpm >> 8) } : new byte[] { 0, (byte) bpm });
			handler.postDelayed(this, 1000);
		}
	};
}
