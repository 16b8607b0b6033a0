package com.sunny.test.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorlaria.bean.TraningTaskBean;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.utils.BLEUtility;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;
import com.utils.DateTimeUtils;
import com.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** Job 1: the radar, the pager of machines in range, connecting with the profile, no machine, the 10 s timeout. */
@RunWith(RobolectricTestRunner.class)
public class ScanConnectTest extends LinkTestBase {

	@Test
	public void scanShowsTheMachinesAndConnectsWithTheProfile() {
		DeviceStandIns.putInRange();
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		assertTrue(shown(scan, R.id.leida_layout));
		waitFor("machines", () -> shown(scan, R.id.container_device));
		ViewPager pager = (ViewPager) scan.findViewById(R.id.viewpager);
		// the treadmill and the bike, not the strap; the stronger signal first
		assertEquals(2, pager.getAdapter().getCount());
		waitFor("name", () -> text(scan, R.id.device_name).length() > 0);
		assertTrue(text(scan, R.id.device_name).matches("SUNNY-T1|Stand-in Treadmill T1"));

		click(scan, R.id.start);
		// The progress dialog is up as soon as Start is clicked, before the connected screen
		// opens.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		IndoorConnectedActivity connected = next(IndoorConnectedActivity.class);
		assertEquals(DeviceStandIns.TREADMILL, connected.getIntent().getStringExtra("device_address"));
		assertEquals("1", connected.getIntent().getStringExtra("treadmilModel"));
		// State 4 is the connected state here, against 1 after a failed connect in the timeout
		// test; type 0 is the treadmill.
		assertEquals(4, BaseBleService.mConnectState);
		assertEquals(0, BaseBleService.type);
		assertTrue(scan.isFinishing());
		// The limits arrive after the connect; 160 is 16.0 km/h in the tenths used for speed.
		waitFor("limits", () -> BLEUtility.MAX_SPEED == 160);
		assertTrue(BLEUtility.IS_PAUSE);
		assertEquals(12, BLEUtility.MAX_INCLINE);
		// user packet: uid 4321 (LE32), age, sex, height, weight
		MachineStandIn t = DeviceStandIns.treadmill;
		waitFor("user packet", () -> t.count(CONTROL, 0) == 1);
		byte[] user = null;
		// Keeps the last CONTROL 0 command; the wait above makes sure there is exactly one.
		for (byte[] c : t.received) {
			if (c[0] == CONTROL && c[1] == 0) {
				user = c;
			}
		}
		int age = DateTimeUtils.getAge("1990-01-01");
		// 4321 is 0x10E1, so the uid goes out as E1, 10, 0, 0. Then come the age from the birthday
		// 1990-01-01, sex 1, height 178 and weight 70, one byte each.
		assertArrayEquals(new byte[] { CONTROL, 0, (byte) 0xE1, 0x10, 0, 0, (byte) age, 1, (byte) 178, 70 }, user);
	}

	/** The login saves "" when the server's profile has no birthday: the connect sends the default age, 26. */
	@Test
	public void aProfileWithNoBirthdayConnectsWithTheDefaultAge() {
		Utility.PERSON.setBirthday("");
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		connectFromMain(t);
		for (byte[] c : t.received) {
			if (c[0] == CONTROL && c[1] == 0) {
				// Byte 6 is the age slot of the user packet, after the command bytes and the four
				// uid bytes.
				assertEquals(26, c[6]);
			}
		}
	}

	/** Rebuilt by the system (turned, or brought back), the scan screen restores its machine pages. */
	@Test
	public void theScanScreenIsRebuiltWithItsMachines() {
		DeviceStandIns.putInRange();
		ActivityController<IndoorMainActivity> c = Robolectric.buildActivity(IndoorMainActivity.class).setup();
		waitFor("machines", () -> shown(c.get(), R.id.container_device));
		// Recreating the activity runs the system's teardown and restore; the pages must come back
		// without a new Start.
		c.recreate();
		waitFor("machines again", () -> shown(c.get(), R.id.container_device));
	}

	@Test
	public void noMachineInRangeShowsTheRescanView() {
		// Bluetooth is on but no machine advertises.
		DeviceStandIns.bluetoothOn();
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		waitFor("no machine", () -> shown(scan, R.id.scan_no_device));
		waitForToast(R.string.device_not_scan1);
		assertFalse(shown(scan, R.id.container_device));

		// the scan goes on behind the rescan view: a bike switched on now is listed at the next refresh
		DeviceStandIns.machine(2, DeviceStandIns.BIKE, "SUNNY-B1", 536870913L, 2001L, -70);
		ViewPager pager = (ViewPager) scan.findViewById(R.id.viewpager);
		// The pager fills while the rescan view is still shown, which proves that scanning did not
		// stop.
		waitFor("listed", () -> pager.getAdapter().getCount() == 1);
		click(scan, R.id.no_devices_rescann);
		assertTrue(shown(scan, R.id.leida_layout));
		waitFor("machines", () -> shown(scan, R.id.container_device));
		assertTrue(text(scan, R.id.device_name).matches("SUNNY-B1|Stand-in Bike B1"));
	}

	@Test
	public void aConnectThatDoesNotSucceedIn10sSaysSo() {
		DeviceStandIns.putInRange(true, false, false);
		DeviceStandIns.treadmill.connectable = false;
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		click(scan, R.id.start);
		Dialog progress = ShadowDialog.getLatestDialog();
		// At 9 s the timeout has not fired and the dialog is still up.
		idle(9000);
		assertTrue(progress.isShowing());
		waitForToast(R.string.Devices_connection_timeout);
		assertFalse(progress.isShowing());
		// The failed connect leaves the service in state 1, the scan screen open and no next
		// activity started.
		assertEquals(1, BaseBleService.mConnectState);
		assertFalse(scan.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A plan run lists treadmills only, by the top four bits of the model (2^28), whatever the low bits. */
	@Test
	public void planScanKeepsTreadmillsByTheModelsTopBits() {
		DeviceStandIns.putInRange(false, false, false);
		// 0x0FFFFFFF has top bits 0 and is kept as a treadmill; 0x2FFFFFFF below has top bits 2
		// and is dropped despite its stronger match on the low bits.
		DeviceStandIns.machine(0, "C0:FF:EE:00:00:11", "T-LOWBITS", 0x0FFFFFFFL, 11, -40);
		DeviceStandIns.machine(2, "C0:FF:EE:00:00:12", "B-LOWBITS", 0x2FFFFFFFL, 12, -45);
		TraningTaskBean task = new TraningTaskBean();
		Intent i = new Intent(app, IndoorMainActivity.class).putExtra("TraningTaskBean", task);
		IndoorMainActivity scan = Robolectric.buildActivity(IndoorMainActivity.class, i).setup().get();
		waitFor("machines", () -> shown(scan, R.id.container_device));
		ViewPager pager = (ViewPager) scan.findViewById(R.id.viewpager);
		assertEquals(1, pager.getAdapter().getCount());
		waitFor("name", () -> text(scan, R.id.device_name).equals("T-LOWBITS"));
		// In a plan run the option to skip connecting is hidden.
		assertFalse(shown(scan, R.id.skip_connection));
	}
}
