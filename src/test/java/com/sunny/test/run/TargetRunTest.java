/*
 * Sets distance, time and calorie targets through the mode screen's chooser and checks the run
 * screen against the treadmill. halfAndStop serves both distance tests: with a 0.5 target and the
 * belt at 12, it reads the bar's drawn fill at half distance. It then waits for the treadmill's
 * STOP and checks the locked end button and the full bar. NATIVE graphics mode lets progress read
 * real pixels from the drawn bar.
 */
package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorStartRunActivity;
import com.lib.bluetooth.utils.BLEUtility;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;
import com.telrovik.RecordDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 4: target runs; the bar fills and the app stops the machine at the target. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TargetRunTest extends RunBase {

	/** A 0.5 target at 12 (km/h or mph): half way the bar is half full; at the target the app stops and locks the button. */
	void halfAndStop(IndoorStartRunActivity run, String unit) {
		MachineStandIn t = DeviceStandIns.treadmill;
		assertEquals(app.getString(R.string.target_distance) + "0.5" + unit, text(run, R.id.target_value));
		running(run);
		controls(run);
		click(run, R.id.speed_12);
		// 250 raw units is half of the 500 target, whether the console counts metres or
		// thousandths of a mile. The idle lets the bar redraw before its pixels are read.
		waitFor("half way", () -> t.getDistance() >= 250);
		idle(1100);
		assertEquals(0.5, progress(run), 0.05);
		sample();
		waitFor("target stop", () -> t.getState() == MachineStandIn.STOP);
		// Up to 20 units past the 500 target (4 percent) are allowed for the stop to take effect.
		assertTrue(t.getDistance() < 520);
		idle(1100);
		assertEquals(app.getString(R.string.stopping), text(run, R.id.start_run_end_bt));
		assertFalse(run.findViewById(R.id.start_run_end_bt).isEnabled());
		assertEquals(1, progress(run), 0.01);
		click(run, R.id.indoor_text_detail);
		assertEquals("0.50", text(run, R.id.indoor_one));
		waitFor("run end", () -> run.isFinishing());
		next(RecordDataActivity.class);
	}

	@Test
	public void aDistanceTargetFillsTheBarAndStopsTheMachine() {
		IndoorConnectedActivity connected = connect(false);
		target(connected, R.id.target_distance, 0);
		// Wheel item 0 gives 500 in both units; the label's unit alone differs.
		assertEquals(500, BLEUtility.INDOORRUN_DISTANCE_DATA);
		halfAndStop(start(connected), app.getString(R.string.km));
	}

	/** The console counts in miles (mi/1000, tenths of mph): raw and converted distances must not mix. */
	@Test
	public void aDistanceTargetInMiles() {
		DeviceStandIns.miles = true;
		IndoorConnectedActivity connected = connect(false);
		target(connected, R.id.target_distance, 0);
		assertEquals(500, BLEUtility.INDOORRUN_DISTANCE_DATA);
		halfAndStop(start(connected), app.getString(R.string.mi));
	}

	@Test
	public void timeAndCalorieTargetsStopTheMachine() {
		IndoorConnectedActivity connected = connect(false);
		target(connected, R.id.target_time, 0);
		// Wheel item 0 gives 300 seconds, so the time shown at the stop must be exactly 0:05:00.
		assertEquals(300, BLEUtility.INDOORRUN_TIME_DATA);
		IndoorStartRunActivity run = start(connected);
		running(run);
		waitFor("target stop", () -> DeviceStandIns.treadmill.getState() == MachineStandIn.STOP);
		idle(1100);
		assertEquals("0:05:00", text(run, R.id.indoor_two));
		assertEquals(1, progress(run), 0.01);
		waitFor("run end", () -> run.isFinishing());
		// The first run is ended by hand, because a second connect follows in the same test.
		closeRun();

		connected = connect(false);
		target(connected, R.id.target_calories, 0);
		// Wheel item 0 gives 50 calories. Speed 12 reaches it sooner, and the detail tab must show
		// exactly "50.0".
		assertEquals(50, BLEUtility.INDOORRUN_CALORIE_DATA);
		IndoorStartRunActivity run2 = start(connected);
		running(run2);
		controls(run2);
		click(run2, R.id.speed_12);
		waitFor("target stop", () -> DeviceStandIns.treadmill.getState() == MachineStandIn.STOP);
		idle(1100);
		click(run2, R.id.indoor_text_detail);
		assertEquals("50.0", text(run2, R.id.indoor_five));
		waitFor("run end", () -> run2.isFinishing());
	}
}
