package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.bean.HistoryItemEntity;
import com.db.History_db;
import com.dravitro.HRMActivity;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorStartRunActivity;
import com.dravitro.SportDataChangeActivity;
import com.lib.bluetooth.service.BaseBleService;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;
import com.telrovik.RecordDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1-3 of the live workout: the free run with its slots, the controls, pause and stop. */
@RunWith(RobolectricTestRunner.class)
public class LiveRunTest extends RunBase {

	@Test
	public void freeRunShowsTheMachineAndStrapValuesAndKeepsTheSlotChoice() {
		IndoorConnectedActivity connected = connect(false);
		// Pairing the strap here, before start(), is what gives slot four a heart rate once the
		// run begins.
		click(connected, R.id.xinlv_sport);
		HRMActivity hrm = next(HRMActivity.class);
		click(hrm, R.id.start_scan_btn);
		waitFor("strap listed", () -> shown(hrm, R.id.deviceslist));
		ListView list = (ListView) hrm.findViewById(R.id.deviceslist);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitFor("strap beats", () -> DeviceStandIns.strap.isNotifying());
		click(hrm, R.id.back_btn);

		IndoorStartRunActivity run = start(connected);
		waitFor("countdown", () -> "3".equals(text(run, R.id.begin_map_number)));
		running(run);
		runFor(10);
		// the five slots: distance, time, speed, heart rate (the strap's), calories
		String distance = text(run, R.id.indoor_one);
		assertTrue(distance, distance.matches("0\\.0[1-9]"));
		// runFor(10) can land a tick early or late, hence 09 to 11 seconds.
		assertTrue(text(run, R.id.indoor_two).matches("0:00:(09|1[01])"));
		assertEquals("3.0", text(run, R.id.indoor_three));
		assertEquals("72", text(run, R.id.indoor_four));
		assertTrue(text(run, R.id.indoor_five).matches("(0\\.9|1\\.[01])"));

		click(run, R.id.indoor_one);
		// The picker opens with slot one's current value; it is opened and answered with the same
		// 1 in nextFor and giveBack, and choosing speed relabels slot one.
		SportDataChangeActivity change = nextFor(run, SportDataChangeActivity.class, 1);
		assertEquals(distance, text(change, R.id.change_value));
		click(change, R.id.change_speed);
		giveBack(change, run, 1);
		String speedLabel = app.getString(R.string.speed) + "(" + app.getString(R.string.record_speed_unit_km) + ")";
		assertEquals(speedLabel, text(run, R.id.one_unit));
		assertEquals("3.0", text(run, R.id.indoor_one));
		stop(run);
		closeRun();

		// A new run on a fresh connection still shows the speed label in slot one, so the slot
		// choice outlives the finished run.
		IndoorStartRunActivity again = start(connect(false));
		assertEquals(speedLabel, text(again, R.id.one_unit));
	}

	@Test
	public void treadmillSpeedAndInclineFollowTheControls() {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		controls(run);
		assertTrue(shown(run, R.id.indoor_sport_control));
		hold(run, R.id.speed_up, 1500);
		waitFor("faster belt", () -> DeviceStandIns.treadmill.getSpeed() == 40);
		runFor(2);
		// Two seconds of running let the slot catch up with the belt before it is read.
		assertEquals("4.0", text(run, R.id.indoor_eight));
		hold(run, R.id.speed_down, 300);
		waitFor("slower belt", () -> DeviceStandIns.treadmill.getSpeed() == 38);
		// presets are fifths of the 16.0 km/h maximum
		assertEquals("12" + app.getString(R.string.record_speed_unit_km), text(run, R.id.speed_12));
		click(run, R.id.speed_12);
		waitFor("preset speed", () -> "12.0".equals(text(run, R.id.indoor_eight)));
		assertEquals(120, DeviceStandIns.treadmill.getSpeed());
		// Incline moves in whole steps: preset 6, then a 300 ms hold up reaches 8.
		click(run, R.id.incline_6);
		waitFor("incline shown", () -> "6".equals(text(run, R.id.indoor_nine)));
		hold(run, R.id.incline_up, 300);
		waitFor("steeper", () -> DeviceStandIns.treadmill.getIncline() == 8);
		// Two seconds later both incline and the 120 speed still hold, so changing the incline
		// left the preset speed alone.
		runFor(2);
		assertEquals("8", text(run, R.id.indoor_nine));
		assertEquals(120, DeviceStandIns.treadmill.getSpeed());
	}

	@Test
	public void bikeResistanceFollowsTheControlsAndItsStopEndsTheRun() {
		IndoorStartRunActivity run = start(connect(true));
		// connect(true) gives the bike: the service type is 2, matching the record type "2"
		// checked at the end, and the bike layout has no speed slot indoor_eight.
		assertEquals(2, BaseBleService.type);
		running(run);
		controls(run);
		assertNull(run.findViewById(R.id.indoor_eight));
		click(run, R.id.zuli_8);
		waitFor("resistance shown", () -> "8".equals(text(run, R.id.indoor_zuli)));
		assertEquals(8, DeviceStandIns.bike.getResistance());
		hold(run, R.id.zuli_up, 300);
		waitFor("harder", () -> DeviceStandIns.bike.getResistance() == 10);
		runFor(2);
		assertEquals("10", text(run, R.id.indoor_zuli));

		// At 30 m the run is past the 20 m mark under which a stop asks first, so the button goes
		// straight to stopping with no dialog.
		waitFor("30 m", () -> DeviceStandIns.bike.getDistance() >= 30);
		sample();
		assertEquals(app.getString(R.string.menu_stop), text(run, R.id.start_run_end_bt));
		click(run, R.id.start_run_end_bt);
		assertEquals(app.getString(R.string.stopping), text(run, R.id.start_run_end_bt));
		waitFor("run end", () -> run.isFinishing());
		// The machine returns to NORMAL and the finished record reaches RecordDataActivity as its
		// "data" extra.
		assertEquals(MachineStandIn.NORMAL, DeviceStandIns.bike.getState());
		HistoryItemEntity record = (HistoryItemEntity) next(RecordDataActivity.class).getIntent().getSerializableExtra("data");
		assertEquals("2", record.getType());
	}

	@Test
	public void pauseContinueAndAShortStopAskFirstAndEndTheRun() {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		runFor(3);
		click(run, R.id.start_run_end_bt);
		// One button toggles pause and continue and is labelled with the next action, so reading
		// continue means the run is paused.
		waitFor("paused", () -> app.getString(R.string.indoorsport_continue).equals(text(run, R.id.start_run_end_bt)));
		assertEquals(MachineStandIn.PAUSE, DeviceStandIns.treadmill.getState());
		String time = text(run, R.id.indoor_two);
		// While paused the time slot stays unchanged across three seconds.
		runFor(3);
		assertEquals(time, text(run, R.id.indoor_two));
		click(run, R.id.start_run_end_bt);
		waitFor("going on", () -> app.getString(R.string.indoorsport_pause).equals(text(run, R.id.start_run_end_bt)));
		assertEquals(MachineStandIn.RUNNING, DeviceStandIns.treadmill.getState());

		click(run, R.id.pause_tv);
		// under 20 m the stop is asked first
		ShadowDialog.getLatestDialog().findViewById(R.id.stoprunlow_confirm_btn).performClick();
		idle(0);
		assertEquals(app.getString(R.string.stopping), text(run, R.id.start_run_end_bt));
		waitFor("run end", () -> run.isFinishing());
		assertEquals(MachineStandIn.NORMAL, DeviceStandIns.treadmill.getState());
		// After this short stop the connection state reads 1, no screen follows the run and no
		// record is saved for the user.
		assertEquals(1, BaseBleService.mConnectState);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(new History_db(app).select(uid).isEmpty());
	}
}
