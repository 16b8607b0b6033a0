/*
 * Finds and connects to a heart-rate strap as a bound service. The binder scans with a filter on
 * the Heart Rate service UUID, keeps one entry per address and reports new ones to the scan
 * listener. connectDevice opens GATT; the callbacks are posted to the main looper and ignored for
 * a stale gatt. They discover services, enable notification on the measurement characteristic
 * through BaseBleService.enableNotification, and mark the strap connected on the descriptor write.
 * Each measurement is decoded to beats per minute, broadcast and passed to the heart-rate
 * listener.
 */
package com.lib.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import com.lib.bluetooth.bean.TreadmillInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Heart-rate strap over the standard Heart Rate profile (service 180D, measurement 2A37). Each
 * reading is broadcast as HEART_RATE_VALUE (int extra of the same name).
 */
public class HRMService extends Service {
	public static final String HEART_RATE_VALUE = "HEART_RATE_VALUE";
	private static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
	private static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
	/** The strap in use; null when none is connected. */
	public static BluetoothDevice mConnectDevice;

	private MyBinder binder = new MyBinder();
	private Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private boolean scanning;
	/**
	 * Found straps, one entry per address, stored with model "0"; cleared each time a scan starts.
	 */
	private ArrayList<TreadmillInfoModel> devices = new ArrayList<TreadmillInfoModel>();
	private onScanCallbackLister lScan;
	private onConnectCallbackLister lConnect;
	private onHVCallbackLister lHV;

	@Override
	public void onCreate() {
		super.onCreate();
		adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		binder.scanLeDevice(false);
		close();
		super.onDestroy();
	}

	private void close() {
		// Cleared even when no gatt is open.
		mConnectDevice = null;
		if (gatt != null) {
			BluetoothGatt g = gatt;
			// Nulling gatt first makes callbacks still queued for the old gatt fail their identity
			// check.
			gatt = null;
			g.disconnect();
			g.close();
		}
	}

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// A repeat advert only refreshes the rssi and does not call the listener; only new
			// addresses are reported.
			for (TreadmillInfoModel m : devices) {
				if (m.getDevice().getAddress().equals(result.getDevice().getAddress())) {
					m.setRssi(result.getRssi());
					return;
				}
			}
			devices.add(new TreadmillInfoModel(result.getDevice(), "0", result.getRssi()));
			if (lScan != null) {
				// The listener receives the live list itself.
				lScan.findDevice(true, devices);
			}
		}
	};

	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			handler.post(new Runnable() {
				public void run() {
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						g.discoverServices();
					} else {
						// Any state other than connected, for the current gatt, tears it down and
						// reports false, a failed first attempt included.
						close();
						if (lConnect != null) {
							lConnect.isConnected(false);
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				public void run() {
					// A stale gatt, or a device without the service or the measurement
					// characteristic, stops here: notification is not enabled and
					// isConnected(true) is not reported.
					BluetoothGattService s = g == gatt ? g.getService(HR_SERVICE) : null;
					BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(HR_MEASUREMENT);
					if (c == null) {
						return;
					}
					// The descriptor write it starts completes in onDescriptorWrite below.
					BaseBleService.enableNotification(g, c);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			handler.post(new Runnable() {
				public void run() {
					if (g != gatt) {
						return;
					}
					// Any completed descriptor write for the current gatt marks the strap
					// connected.
					mConnectDevice = g.getDevice();
					if (lConnect != null) {
						lConnect.isConnected(true);
					}
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt g, BluetoothGattCharacteristic c) {
			final byte[] v = c.getValue();
			handler.post(new Runnable() {
				public void run() {
					if (g != gatt) {
						return;
					}
					// flags bit 0: the value is uint16, else uint8
					int hr = (v[0] & 0x01) == 0 ? v[1] & 0xFF : (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
					// The reading is broadcast with the same name as action and int extra, then
					// given to the listener.
					Intent intent = new Intent(HEART_RATE_VALUE);
					intent.putExtra(HEART_RATE_VALUE, hr);
					sendBroadcast(intent);
					if (lHV != null) {
						lHV.getHeartRate(hr);
					}
				}
			});
		}
	};

	public class MyBinder extends Binder {

		/** Scans for devices that advertise the Heart Rate service. */
		public void scanLeDevice(boolean enable) {
			// With no adapter or no LE scanner, the call does nothing.
			BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
			if (scanner == null) {
				return;
			}
			if (scanning) {
				scanner.stopScan(scanCallback);
				scanning = false;
			}
			if (enable) {
				devices.clear();
				scanning = true;
				// Only adverts that list the Heart Rate service UUID pass the filter; scan
				// settings are the defaults.
				scanner.startScan(Collections.singletonList(new ScanFilter.Builder()
						.setServiceUuid(new ParcelUuid(HR_SERVICE)).build()),
						new ScanSettings.Builder().build(), scanCallback);
			}
		}

		/** connect false gives up an attempt. */
		public void connectDevice(String address, boolean connect) {
			// Drops any current strap first, so at most one connection exists at a time.
			close();
			if (connect) {
				// getRemoteDevice throws IllegalArgumentException on a malformed address.
				gatt = adapter.getRemoteDevice(address).connectGatt(HRMService.this, false, gattCallback);
			}
		}

		public void unConnect() {
			close();
		}

		public void setScanCallbackLister(onScanCallbackLister l) {
			lScan = l;
		}

		public void setConnectDeviceLister(onConnectCallbackLister l) {
			lConnect = l;
		}

		public void setHVCallbackLister(onHVCallbackLister l) {
			lHV = l;
		}
	}

	public interface onScanCallbackLister {
		void findDevice(boolean flag, ArrayList<TreadmillInfoModel> device);
	}

	public interface onConnectCallbackLister {
		void isConnected(boolean flag);
	}

	public interface onHVCallbackLister {
		void getHeartRate(int HeartRate);
	}
}
