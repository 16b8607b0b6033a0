// Stand-in (test only): the radio side shared by the stand-in machine and strap, on Robolectric's Bluetooth shadows.
package com.sunny.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Advertises (once into the scanner, then every second to the running scans), accepts GATT
 * connections and relays the app's writes to the device; the device notifies through notify().
 */
abstract class RadioStandIn {
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	final Handler handler = new Handler(Looper.getMainLooper());
	final BluetoothDevice device;
	final String address;
	private ScanResult advert;
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notifyChar;
	/** False: connections are never completed (the app's connect times out). */
	public boolean connectable = true;

	RadioStandIn(String address, String name, byte[] advertBytes, int rssi) {
		this.address = address;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		advert = new ScanResult(device, ScanRecord.parseFromBytes(advertBytes), rssi, SystemClock.elapsedRealtimeNanos());
		shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(advert);
		shadowOf(device).setGattConnectionInterceptor(this::connect);
		handler.postDelayed(advertise, 1000);
	}

	private final Runnable advertise = new Runnable() {
		public void run() {
			for (ShadowBluetoothLeScanner.ScanParams p : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans()) {
				boolean match = p.scanFilters() == null || p.scanFilters().isEmpty();
				for (int i = 0; !match && i < p.scanFilters().size(); i++) {
					match = p.scanFilters().get(i).matches(advert);
				}
				if (match && p.scanCallback() != null) {
					p.scanCallback().onScanResult(1, advert);
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	/** The GATT service of this device; notifyChar is the characteristic it notifies on. */
	abstract BluetoothGattService service();

	abstract BluetoothGattCharacteristic notifyCharacteristic();

	/** A write of the app to one of the device's characteristics. */
	abstract void onWrite(byte[] value);

	/** The app turned notifications on (true) or the link went down (false). */
	abstract void onLink(boolean up);

	private void connect(final BluetoothGatt g) {
		final ShadowBluetoothGatt sg = shadowOf(g);
		gatt = g;
		app = sg.getGattCallback();
		sg.addDiscoverableService(service());
		notifyChar = notifyCharacteristic();
		sg.allowCharacteristicNotification(notifyChar);
		sg.setGattCallback(new BluetoothGattCallback() {
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == 0) {
					onLink(false);
				}
				app.onConnectionStateChange(g, status, newState);
			}

			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				onWrite(c.getValue());
				app.onCharacteristicWrite(g, c, status);
			}

			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
				onLink(true);
			}
		});
		if (connectable) {
			handler.postDelayed(() -> {
				if (gatt == g) {
					sg.notifyConnection(address);
				}
			}, 100);
		}
	}

	/** Sends a notification to the connected app. */
	void send(byte[] value) {
		if (gatt != null && !shadowOf(gatt).isClosed()) {
			notifyChar.setValue(value);
			app.onCharacteristicChanged(gatt, notifyChar, value);
		}
	}

	/** The link drops (as when the machine is switched off). */
	public void dropLink() {
		if (gatt != null) {
			shadowOf(gatt).notifyDisconnection(address);
		}
	}

	/** The app holds an open link to this device. */
	public boolean isLinked() {
		return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
	}

	static BluetoothGattCharacteristic characteristic(BluetoothGattService s, UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
			c.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
		}
		s.addCharacteristic(c);
		return c;
	}
}
