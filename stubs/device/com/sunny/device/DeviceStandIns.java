// Stand-in (test only): entry point that puts the stand-in treadmill, bike and heart-rate strap in range under Robolectric.
package com.sunny.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.service.HRMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's Bluetooth is turned on (with the LE feature) and the chosen machines advertise:
 * treadmill model 1 (type 0) and bike model 536870913 (type 2), as the backend stand-in's
 * device table has them, and a strap.
 */
public class DeviceStandIns {
	public static final String TREADMILL = "C0:FF:EE:00:00:01", BIKE = "C0:FF:EE:00:00:02", STRAP = "C0:FF:EE:00:00:03";
	public static MachineStandIn treadmill, bike;
	public static HeartRateStrapStandIn strap;
	/** The next stand-in treadmill put in range has a mile console. */
	public static boolean miles;
	private static Application hosted;

	/** Bluetooth on and the app's link services hosted; nothing in range. */
	public static void bluetoothOn() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		if (hosted != app) {
			hosted = app;
			host(app, BaseBleService.class);
			host(app, HRMService.class);
		}
		treadmill = bike = null;
		strap = null;
	}

	/** Robolectric binds no service by itself: creates one and hands its binder to bindService. */
	static void host(Application app, Class<? extends Service> cls) {
		Service s = Robolectric.buildService(cls).create().get();
		Intent i = new Intent(app, cls);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, cls), s.onBind(i));
	}

	/** One more machine in range, e.g. a model the backend does not know. */
	public static MachineStandIn machine(int type, String address, String name, long model, long serial, int rssi) {
		return new MachineStandIn(type, address, name, model, serial, rssi);
	}

	public static void putInRange() {
		putInRange(true, true, true);
	}

	public static void putInRange(boolean withTreadmill, boolean withBike, boolean withStrap) {
		bluetoothOn();
		// the treadmill is nearer (stronger signal), so the pager shows it first
		if (withTreadmill) {
			treadmill = new MachineStandIn(0, TREADMILL, "SUNNY-T1", 1L, 1001L, -50);
			treadmill.miles = miles;
		}
		if (withBike) {
			bike = new MachineStandIn(2, BIKE, "SUNNY-B1", 536870913L, 2001L, -70);
		}
		if (withStrap) {
			strap = new HeartRateStrapStandIn(STRAP, "HRM-Strap", -60);
		}
	}
}
