/*
 * Runs the machine link as a bound service. The binder scans adverts into BLEScanManager, and
 * connectDevice picks a treadmill or bike presenter by machine type and opens GATT. Every GATT
 * callback is posted to the main looper and ignored when its gatt is no longer current. A
 * connection leads to service discovery and enabling notification on FFF1; that descriptor write
 * marks the link connected, queues the info and user commands and starts sendTask. Notified frames
 * go to the presenter together with the shared queue, which the presenter trims as replies arrive.
 */
package com.lib.bluetooth.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.lib.bluetooth.BLEScanManager;
import com.lib.bluetooth.bean.BuleToothDataModel;
import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.lib.bluetooth.dataparse.BLEBicycle;
import com.lib.bluetooth.dataparse.BLETreadmill;
import com.lib.bluetooth.dataparse.BlueToothPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The link to a machine: scans adverts through BLEScanManager, connects over GATT (service FFF0,
 * commands written to FFF2, replies notified on FFF1), frames and queues the commands, polls the
 * status and hands the replies to the machine's presenter on the main thread.
 */
public class BaseBleService extends Service {
	private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * sendTask runs every 250 ms. A status poll goes out at most once per 1000 ms, and only when
	 * the queue is empty.
	 */
	private static final int SEND_PERIOD = 250;
	private static final int POLL_PERIOD = 1000;

	/** Machine type of the connection: model / 2^28 (0 treadmill ... 5 walking treadmill). */
	public static int type;
	/** 1 not connected, 2 connecting, 3 finding services, 4 connected. */
	public static int mConnectState = 1;

	/**
	 * The default listener does nothing, so presenters can call it before setNewDataLister is
	 * used.
	 */
	public onNewDataCallbackLister lNewData = new onNewDataCallbackLister() {
		public void sysSportData(int incline, int speed, int calories, int steps) {
		}

		public void statusStop(int s, int i, int t, int d, int c, int p, int h, int r) {
		}

		public void statusPause(int s, int i, int t, int d, int c, int p, int h, int r) {
		}

		public void statusEnd(int s, int i, int t, int d, int c, int p, int h, int r) {
		}

		public void statusStart(int countdown) {
		}

		public void statusRunning(int s, int i, int t, int d, int c, int p, int h, int r, int f, int w) {
		}

		public void statusNormal() {
		}

		public void statusError(String title, String content) {
		}
	};
	private onConnectCallbackLister lConnect;
	private MyBinder binder = new MyBinder();
	private Handler handler = new Handler(Looper.getMainLooper());
	private BLEScanManager scanManager;
	private BluetoothAdapter adapter;
	/**
	 * isSupportDevice keeps the last value given to scanLeDevice and is passed along with each
	 * scan result.
	 */
	private boolean scanning, isSupportDevice = true;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeChar;
	private BlueToothPresenter presenter;
	/**
	 * Command queue shared with the presenter, touched only on the main thread. The head is resent
	 * each tick until the presenter removes it on a reply or sendTask drops it after three sends.
	 */
	private List<BuleToothDataModel> recSends = new ArrayList<BuleToothDataModel>();
	/**
	 * Profile as uid, age, height, weight, gender, the order writeUserInfo takes it.
	 */
	private String[] user;
	/**
	 * Uptime of the last status poll; it starts at 0.
	 */
	private long lastPoll;

	@Override
	public void onCreate() {
		super.onCreate();
		adapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		scanManager = new BLEScanManager(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Stops any scan and drops the connection before the service is destroyed.
		binder.scanLeDevice(false, isSupportDevice);
		close();
		super.onDestroy();
	}

	/** 02 data... XOR(data) 03 */
	public static byte[] frame(byte[] data) {
		// Adds three bytes: 02 in front, then the checksum and 03. E.g. {51} frames as 02 51 51
		// 03, since the XOR of one byte is that byte.
		byte[] f = new byte[data.length + 3];
		byte x = 0;
		f[0] = 0x02;
		for (int i = 0; i < data.length; i++) {
			f[i + 1] = data[i];
			x ^= data[i];
		}
		f[data.length + 1] = x;
		f[data.length + 2] = 0x03;
		return f;
	}

	/** Asks for the characteristic's notifications; onDescriptorWrite follows. Also used by HRMService. */
	static void enableNotification(BluetoothGatt g, BluetoothGattCharacteristic c) {
		g.setCharacteristicNotification(c, true);
		// getDescriptor returns null when the characteristic has no 2902 descriptor.
		BluetoothGattDescriptor d = c.getDescriptor(CCC_UUID);
		d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		g.writeDescriptor(d);
	}

	private void write(byte[] data) {
		// Framing happens on every write, so queue entries and poll commands stay unframed.
		writeChar.setValue(frame(data));
		gatt.writeCharacteristic(writeChar);
	}

	private void close() {
		// Stops the send loop and empties the queue, so nothing from the old link is written to a
		// new one.
		handler.removeCallbacks(sendTask);
		recSends.clear();
		mConnectState = 1;
		if (gatt != null) {
			// gatt is cleared before disconnect and close, so callbacks still queued for it fail
			// their identity check and return.
			BluetoothGatt g = gatt;
			gatt = null;
			g.disconnect();
			g.close();
		}
	}

	/** Writes the head of the queue (dropped after three unanswered sends), else polls the status. */
	private Runnable sendTask = new Runnable() {
		@Override
		public void run() {
			// A head still queued after three writes is dropped here. With sends on ticks one to
			// three, it is removed on the fourth tick and the next command goes out.
			if (recSends.size() > 0 && recSends.get(0).getSendCount() >= 3) {
				recSends.remove(0);
			}
			if (recSends.size() > 0) {
				// The count rises before the write, so after the third send the presenter sees 3
				// and may retire the head on any non-status reply.
				recSends.get(0).addSendCount();
				write(recSends.get(0).getData());
			} else if (SystemClock.uptimeMillis() - lastPoll >= POLL_PERIOD) {
				lastPoll = SystemClock.uptimeMillis();
				// Polls only when the queue is empty, so queued commands go out ahead of status
				// polls.
				write(presenter.getStatus());
			}
			// Reschedules itself until close removes it.
			handler.postDelayed(this, SEND_PERIOD);
		}
	};

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			scanManager.initScanData(result.getDevice(), result.getRssi(),
					result.getScanRecord().getBytes(), isSupportDevice);
		}
	};

	// GATT calls back on a binder thread: everything is handled on the main thread.
	private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(final BluetoothGatt g, int status, final int newState) {
			handler.post(new Runnable() {
				public void run() {
					// Callbacks from a gatt replaced or closed since then are ignored.
					if (g != gatt) {
						return;
					}
					if (newState == BluetoothProfile.STATE_CONNECTED) {
						mConnectState = 3;
						g.discoverServices();
					} else {
						// Only a drop from a fully connected link is broadcast as
						// ACTION_CONNECT_LOST; a failed attempt only closes.
						boolean lost = mConnectState == 4;
						close();
						if (lost) {
							sendBroadcast(new Intent("ACTION_CONNECT_LOST"));
						}
					}
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, int status) {
			handler.post(new Runnable() {
				public void run() {
					if (g != gatt) {
						return;
					}
					BluetoothGattService s = g.getService(SERVICE_UUID);
					// A machine without the FFF0 service or either characteristic is closed and
					// reported with SERVICE_ERROR.
					if (s == null || s.getCharacteristic(WRITE_UUID) == null
							|| s.getCharacteristic(NOTIFY_UUID) == null) {
						close();
						sendBroadcast(new Intent("SERVICE_ERROR"));
						return;
					}
					writeChar = s.getCharacteristic(WRITE_UUID);
					enableNotification(g, s.getCharacteristic(NOTIFY_UUID));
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
					// The link counts as connected only once notifications are on, so replies to
					// the first commands can be received.
					mConnectState = 4;
					// Queues the model, limits and user commands in that order; sendTask, posted
					// next, starts writing them.
					presenter.getDeviceInfo();
					presenter.writeUserInfo(user[0], user[1], user[2], user[3], user[4]);
					handler.post(sendTask);
					Intent intent = new Intent("ACTION_NAME");
					intent.putExtra("name", g.getDevice().getName());
					sendBroadcast(intent);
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
					if (g == gatt) {
						// Each notification is handed to the presenter whole, as one frame.
						presenter.processReadData(v, v.length, recSends);
					}
				}
			});
		}
	};

	public class MyBinder extends Binder {

		/** isSupportDevice: only machines whose advert carries a valid record are listed. */
		public void scanLeDevice(boolean enable, boolean isSupportDevice) {
			// With no adapter or no LE scanner, which getBluetoothLeScanner gives while Bluetooth
			// is off, the call does nothing.
			BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
			if (scanner == null) {
				return;
			}
			// A running scan is stopped first, so enable true restarts it with a cleared device
			// list.
			if (scanning) {
				scanner.stopScan(scanCallback);
				scanning = false;
			}
			if (enable) {
				BaseBleService.this.isSupportDevice = isSupportDevice;
				scanManager.clear();
				scanning = true;
				scanner.startScan(scanCallback);
			}
		}

		public ArrayList<TreadmillInfoModel> getDeviceList() {
			return scanManager.getDeviceList();
		}

		/**
		 * Connects with the user's profile, sent once the link is up; connect false gives up an
		 * attempt.
		 */
		public void connectDevice(String address, boolean connect, String uid, String weight,
				String height, String age, String gender) {
			// Any previous link is torn down first, even when connect is false.
			close();
			if (!connect) {
				return;
			}
			scanLeDevice(false, isSupportDevice);
			user = new String[] { uid, age, height, weight, gender };
			type = scanManager.getType(address);
			// Types 0 and 5 get the treadmill presenter; every other type gets the bike presenter.
			if (type == 0 || type == 5) {
				presenter = new BLETreadmill(this, BaseBleService.this);
			} else {
				presenter = new BLEBicycle(this, BaseBleService.this);
			}
			mConnectState = 2;
			// autoConnect false makes a direct connection attempt; its results arrive in
			// gattCallback.
			gatt = adapter.getRemoteDevice(address).connectGatt(BaseBleService.this, false, gattCallback);
		}

		public void unConnect() {
			close();
		}

		/** Stops the scan; a connection stays up. */
		public void stop() {
			scanLeDevice(false, isSupportDevice);
		}

		/** Queues one unframed command. */
		public void sendData(byte[] data) {
			// Only appended here; sendTask writes it once it reaches the head.
			recSends.add(new BuleToothDataModel(data));
		}

		public void setConnectDeviceLister(onConnectCallbackLister l) {
			lConnect = l;
		}

		public void setNewDataLister(onNewDataCallbackLister l) {
			// Replaces the default no-op listener; presenters read this field on each reply.
			lNewData = l;
		}
	}

	public interface onConnectCallbackLister {
		void isConnected(boolean isConnected);
	}

	/** Machine data, called on the main thread. Values as the presenter parses them. */
	public interface onNewDataCallbackLister {
		void sysSportData(int incline, int speed, int calories, int steps);

		void statusStop(int speed, int incline, int time, int distance, int calories, int steps, int heart, int resistance);

		void statusPause(int speed, int incline, int time, int distance, int calories, int steps, int heart, int resistance);

		void statusEnd(int speed, int incline, int time, int distance, int calories, int steps, int heart, int resistance);

		void statusStart(int countdown);

		void statusRunning(int speed, int incline, int time, int distance, int calories, int steps, int heart, int resistance, int frequency, int watt);

		void statusNormal();

		void statusError(String title, String content);
	}
}
