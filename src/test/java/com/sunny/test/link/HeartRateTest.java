/*
 * Drives the heart-rate screen from the main screen's side menu against the strap in
 * DeviceStandIns. connectStrap registers a receiver that records every HEART_RATE_VALUE broadcast
 * in the broadcast list, with -1 when the extra is missing. It then scans, picks the single listed
 * device and waits until HRMService's static mConnectDevice is set and the value panel shows. The
 * tests change the strap's bpm and sixteenBit fields and disconnect, or drop the link from the
 * strap's side. They check both the screen text and the last value broadcast.
 */
package com.sunny.test.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.dravitro.HRMActivity;
import com.lib.bluetooth.service.HRMService;
import com.main.MainActivity;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.HeartRateStrapStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the strap from the side menu: scan, connect, live beats per minute, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateTest extends LinkTestBase {

	/**
	 * Filled on the main thread by the receiver, one entry per broadcast, so the last entry is the
	 * newest value.
	 */
	final List<Integer> broadcast = new ArrayList<>();

	/** Side menu -> heart rate -> scan -> the strap (machines are not listed) -> connected. */
	HRMActivity connectStrap() {
		// Registered on the application context, so broadcasts are caught whichever screen is in
		// front.
		app.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				broadcast.add(i.getIntExtra(HRMService.HEART_RATE_VALUE, -1));
			}
		}, new IntentFilter(HRMService.HEART_RATE_VALUE));
		DeviceStandIns.putInRange();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_hr);
		HRMActivity hrm = next(HRMActivity.class);
		click(hrm, R.id.start_scan_btn);
		assertTrue(shown(hrm, R.id.hrm_scanning));
		ListView list = (ListView) hrm.findViewById(R.id.deviceslist);
		waitFor("strap list", () -> shown(hrm, R.id.deviceslist));
		// Counted through the adapter, since the list's child views may not be laid out yet.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("HRM-Strap", listName(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Both the static connected device and the visible value panel are required, so the
		// connection and the screen must agree.
		waitFor("connected", () -> HRMService.mConnectDevice != null && shown(hrm, R.id.hrm_value_layout2));
		assertEquals("HRM-Strap", text(hrm, R.id.device_name));
		// Once connected, the scan button doubles as the disconnect button.
		assertEquals(app.getString(R.string.break_connecting), text(hrm, R.id.start_scan_btn));
		return hrm;
	}

	/**
	 * Asks the adapter for a fresh view of row 0 instead of reading a laid-out child.
	 */
	static String listName(ListView list) {
		return ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.device_name)).getText().toString();
	}

	@Test
	public void theStrapConnectsShowsTheBeatsAndDisconnects() {
		HRMActivity hrm = connectStrap();
		HeartRateStrapStandIn strap = DeviceStandIns.strap;
		waitFor("72 bpm", () -> text(hrm, R.id.hrm_value).equals("72"));
		// Setting bpm on the strap changes the value it sends; the screen and the broadcasts must
		// follow.
		strap.bpm = 131;
		waitFor("131 bpm", () -> text(hrm, R.id.hrm_value).equals("131"));
		assertTrue(broadcast.contains(72) && broadcast.contains(131));

		// The same button now disconnects: the device is cleared, the strap unlinked, the label
		// reset and the panel hidden.
		click(hrm, R.id.start_scan_btn);
		assertNull(HRMService.mConnectDevice);
		assertFalse(strap.isLinked());
		assertEquals(app.getString(R.string.menu_scan), text(hrm, R.id.start_scan_btn));
		assertFalse(shown(hrm, R.id.hrm_value_layout2));
		// The last broadcast after the disconnect must be 0.
		waitFor("0 broadcast", () -> broadcast.get(broadcast.size() - 1) == 0);
	}

	/** Flags bit 0 set: the value is 16 bits; a strap that goes away resets the screen and broadcasts 0. */
	@Test
	public void sixteenBitValuesAndALostStrap() {
		HRMActivity hrm = connectStrap();
		HeartRateStrapStandIn strap = DeviceStandIns.strap;
		strap.sixteenBit = true;
		// 300 does not fit in 8 bits (max 255), so reading it back proves the 16-bit path.
		strap.bpm = 300;
		waitFor("300 bpm", () -> text(hrm, R.id.hrm_value).equals("300"));

		// The link is lost from the strap's side, without the app asking.
		strap.dropLink();
		waitFor("scan again", () -> text(hrm, R.id.start_scan_btn).equals(app.getString(R.string.menu_scan)));
		assertNull(HRMService.mConnectDevice);
		assertEquals(0, (int) broadcast.get(broadcast.size() - 1));
	}
}
