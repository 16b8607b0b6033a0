package com.sunny.test.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.example.lib_hdb.R;
import com.lib.bluetooth.BLEScanManager;
import com.lib.bluetooth.bean.BuleToothDataModel;
import com.lib.bluetooth.dataparse.BLEBicycle;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.state.BicycleState;
import com.lib.bluetooth.state.TreadmillState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the jobs rest on: adverts, framing and checksum, acknowledgement and retries, status handling. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest extends LinkTestBase {

	/** Records the service's data callbacks as short strings. */
	static class Recorder implements BaseBleService.onNewDataCallbackLister {
		/**
		 * Each callback appends a short tag in arrival order, so has() can tell that a status
		 * arrived at any time before the check. Errors are stored as title, a space, then content.
		 */
		final List<String> calls = new ArrayList<>();
		/**
		 * Distance and speed from the latest statusRunning call; the tests poll these from waitFor
		 * lambdas.
		 */
		int distance, speed;

		/**
		 * Sport data is ignored; only the status callbacks are recorded.
		 */
		public void sysSportData(int i, int s, int c, int p) {
		}

		public void statusStop(int s, int i, int t, int d, int c, int p, int h, int r) {
			calls.add("stop");
		}

		public void statusPause(int s, int i, int t, int d, int c, int p, int h, int r) {
			calls.add("pause");
		}

		public void statusEnd(int s, int i, int t, int d, int c, int p, int h, int r) {
			calls.add("end");
		}

		public void statusStart(int n) {
			calls.add("start " + n);
		}

		public void statusRunning(int s, int i, int t, int d, int c, int p, int h, int r, int f, int w) {
			calls.add("running");
			distance = d;
			speed = s;
		}

		public void statusNormal() {
			calls.add("normal");
		}

		public void statusError(String title, String content) {
			calls.add(title + " " + content);
		}

		boolean has(String s) {
			return calls.contains(s);
		}
	}

	/**
	 * Builds a raw advert of two records: a flags record, then a manufacturer record of length 13,
	 * which is the 0xFF type byte plus 12 data bytes. The data bytes are the model and serial,
	 * each little-endian over four bytes, then four bytes of which the last is a checksum. A short
	 * record of 'X' follows.
	 */
	static byte[] advert(long model, long serial, boolean goodChecksum) {
		byte[] b = { 2, 1, 6, 13, (byte) 0xFF, (byte) model, (byte) (model >> 8), (byte) (model >> 16), (byte) (model >> 24),
				(byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24), 0, 0, 0, 0, 2, 9, 'X' };
		// XOR of bytes 5 to 15 (model, serial and three zero bytes) is folded into b[16], which
		// starts at 0.
		for (int i = 5; i < 16; i++) {
			b[16] ^= b[i];
		}
		if (!goodChecksum) {
			// Flipping the lowest bit makes the checksum wrong while the rest of the record stays
			// well formed.
			b[16] ^= 1;
		}
		return b;
	}

	@Test
	public void advertsAreReadByTheirRecordAndChecksum() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice bike = adapter.getRemoteDevice("C0:FF:EE:00:01:01");
		BluetoothDevice bad = adapter.getRemoteDevice("C0:FF:EE:00:01:02");
		BluetoothDevice plain = adapter.getRemoteDevice("C0:FF:EE:00:01:03");
		BLEScanManager scan = new BLEScanManager(app);
		// 0x2C000001 is 738197505 in decimal, the model string asserted below, and 0x01020304
		// gives the serial; its top four bits, 2, match the type 2 asserted for this address.
		scan.initScanData(bike, -40, advert(0x2C000001L, 0x01020304L, true), true);
		scan.initScanData(bad, -40, advert(1, 5, false), true);
		// Only the bike is listed: the advert with the flipped checksum is not added.
		assertEquals(1, scan.getDeviceList().size());
		assertEquals("738197505", scan.getDeviceList().get(0).getModel());
		assertEquals("" + 0x01020304, scan.getDeviceList().get(0).getSerial());
		assertEquals(2, scan.getType(bike.getAddress()));
		assertEquals("738197505", BLEUtility.MODEL);
		// without INTENT_READ a device with no valid record is listed as model 0, serial 0
		scan.initScanData(plain, -40, new byte[] { 2, 1, 6, 0 }, false);
		assertEquals(2, scan.getDeviceList().size());
		assertEquals("0", scan.getDeviceList().get(1).getModel());
		assertEquals("0", scan.getDeviceList().get(1).getSerial());
	}

	/** A reply frame is taken only with its 02, XOR and 03; it then acknowledges the queued command it answers. */
	@Test
	public void repliesAreCheckedAndAcknowledgeTheirCommand() {
		BaseBleService service = Robolectric.buildService(BaseBleService.class).create().get();
		BaseBleService.MyBinder binder = (BaseBleService.MyBinder) service.onBind(null);
		BLEBicycle bike = new BLEBicycle(binder, service);
		BicycleState s = new BicycleState();
		List<BuleToothDataModel> queue = new ArrayList<>();
		queue.add(new BuleToothDataModel(new byte[] { s.SYS_INFO, s.INFO_MODEL }));
		// A 9-byte payload framed with 02 before it and the XOR and 03 after it gives the 12 bytes
		// asserted next.
		byte[] reply = BaseBleService.frame(new byte[] { s.SYS_INFO, s.INFO_MODEL, 1, 0x34, 0x12, 0, 0, 0, 0 });
		assertEquals(12, reply.length);
		byte[] corrupt = reply.clone();
		// Byte 4 lies inside the payload, so the XOR check fails and the queued command stays.
		corrupt[4] ^= 1;
		bike.processReadData(corrupt, corrupt.length, queue);
		assertEquals(1, queue.size());
		bike.processReadData(reply, reply.length, queue);
		assertEquals(0, queue.size());
		// The expected id matches payload byte 1 as "01", followed by 0x34, 0x12 read low byte
		// first as "1234".
		assertEquals("011234", BLEUtility.DEVICE_ID);
	}

	/** An answered command goes out once; one the machine never answers goes out three times, then the polls go on. */
	@Test
	public void unansweredCommandsAreSentThreeTimesThenDropped() {
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		connectFromMain(t);
		assertEquals(1, t.count(INFO, 0));
		assertEquals(1, t.count(INFO, 2));
		// With answering off, the 3000 ms idle gives the service time to resend the unanswered
		// incline-and-speed command.
		t.answering = false;
		BlueToothSendData.sendIncAndSpeed(machineService(), new TreadmillState(), 2, 50);
		idle(3000);
		assertEquals(3, t.count(CONTROL, 3));
		// Snapshot of the status polls sent so far, to show that polling resumes.
		int polls = t.count(STATUS, -1);
		t.answering = true;
		idle(3000);
		assertTrue(t.count(STATUS, -1) > polls);
		// Polls grew after answering came back while the control count held at 3, so the dropped
		// command was not sent again.
		assertEquals(3, t.count(CONTROL, 3));
	}

	/** In the run view the treadmill's statuses reach the callbacks: countdown, running, pause, stop, idle, errors. */
	@Test
	public void treadmillStatusesReachTheRunView() {
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		connectFromMain(t);
		BaseBleService.MyBinder binder = machineService();
		Recorder r = new Recorder();
		binder.setNewDataLister(r);
		// Without the run-view flag the running callbacks are not expected here; it is set before
		// the run starts.
		BLEUtility.RUNVIEW = true;
		TreadmillState s = new TreadmillState();
		BlueToothSendData.runFree(binder, s);
		waitFor("running", () -> r.distance > 5);
		assertTrue(r.has("start 3") && r.has("start 2") && r.has("start 1"));
		// Speeds are in tenths of km/h, as the 80 for 8.0 km/h below shows, so 30 is the starting
		// 3.0 km/h.
		assertEquals(30, r.speed);
		BlueToothSendData.sendIncAndSpeed(binder, s, 4, 80);
		waitFor("8.0 km/h", () -> r.speed == 80);
		assertEquals(4, t.getIncline());
		BlueToothSendData.sendPause(binder, s);
		waitFor("pause", () -> r.has("pause"));
		BlueToothSendData.sendContinue(binder, s);
		// Continue and stop go out back to back; the stop must still be seen and the machine end
		// in NORMAL.
		BlueToothSendData.sendStop(binder, s);
		waitFor("idle again", () -> r.has("normal"));
		assertTrue(r.has("stop"));
		assertEquals(MachineStandIn.NORMAL, t.getState());

		// A failure code reaches statusError with title "E" plus two digits and the matching
		// string resource as content.
		t.fail(12);
		waitFor("E12", () -> r.has("E12 " + app.getString(R.string.error12)));
		t.safety();
		waitFor("safety", () -> r.has("error " + app.getString(R.string.safety_switch_off)));
	}

	/** The bike's own parser: its limits, its 14-byte running frame, resistance and error 0. */
	@Test
	public void bikeStatusesReachTheRunView() {
		DeviceStandIns.putInRange(false, true, false);
		MachineStandIn b = DeviceStandIns.bike;
		connectFromMain(b);
		// Type 2 is the bike, against 0 for the treadmill in the connect test.
		assertEquals(2, BaseBleService.type);
		waitFor("limits", () -> BLEUtility.MAX_ZULI == 16);
		assertEquals(8, BLEUtility.MAX_SPEED);
		// The bike reports no incline, only the resistance limit of 16 and a speed limit of 8.
		assertFalse(BLEUtility.MAX_INCLINE > 0);
		BaseBleService.MyBinder binder = machineService();
		Recorder r = new Recorder();
		binder.setNewDataLister(r);
		BLEUtility.RUNVIEW = true;
		BlueToothSendData.runFree(binder, new BicycleState());
		waitFor("running", () -> r.distance > 20);
		// In bike mode the running speed arrives through the bike's own 14-byte frame.
		assertEquals(200, r.speed);
		BlueToothSendData.sendIncAndSpeed(binder, new BicycleState(), 9, 0);
		waitFor("resistance", () -> b.getResistance() == 9);
		b.fail(0);
		waitFor("E00", () -> r.has("E00 " + app.getString(R.string.lock_off)));
	}
}
