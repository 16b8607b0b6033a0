package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitro.IndoorStartRunActivity;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a split per km, the list with the fastest and the average pace. */
@RunWith(RobolectricTestRunner.class)
public class PaceTest extends RunBase {
	long started;

	/** mm:ss in seconds. */
	static int seconds(String mmss) {
		String[] p = mmss.split(":");
		return Integer.valueOf(p[0]) * 60 + Integer.valueOf(p[1]);
	}

	static String row(ListView list, int position, int id) {
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs until the belt has covered this many metres; the seconds it took since its start. */
	int until(int metres) {
		waitFor(metres + " m", () -> DeviceStandIns.treadmill.getDistance() >= metres, 0);
		return (int) ((SystemClock.uptimeMillis() - started) / 1000);
	}

	@Test
	public void aSplitPerKmWithTheFastestAndTheAverage() {
		IndoorStartRunActivity run = start(connect(false));
		waitFor("belt running", () -> DeviceStandIns.treadmill.getState() == MachineStandIn.RUNNING);
		started = SystemClock.uptimeMillis();
		running(run);
		controls(run);
		click(run, R.id.speed_6);
		int km1 = until(1000);
		click(run, R.id.speed_12);
		int km2 = until(2000);
		until(2200);
		idle(1100);
		click(run, R.id.indoor_text_pace);
		assertTrue(shown(run, R.id.linePace));
		assertEquals(app.getString(R.string.Km_en), text(run, R.id.title_unit));
		ListView list = (ListView) run.findViewById(R.id.pace_listView);
		assertEquals(2 + 1, list.getAdapter().getCount());
		assertEquals("1", row(list, 0, R.id.pace_position));
		assertEquals(km1, seconds(row(list, 0, R.id.pace_value)), 1);
		assertEquals(km2 - km1, seconds(row(list, 1, R.id.pace_value)), 1);
		// the second km, at 12 km/h, is the faster one
		assertTrue(km2 - km1 < km1);
		assertEquals(seconds(row(list, 1, R.id.pace_value)), seconds(text(run, R.id.pace_fast)));
		// average pace: the whole time over 2.2 km
		int time = seconds(text(run, R.id.indoor_two).substring(2));
		assertEquals(time / 2.2, seconds(text(run, R.id.pace_av)), 1);
		assertEquals("3", text(run, R.id.pace_position));
		assertEquals("2.20", text(run, R.id.pace_value));
		assertEquals(app.getString(R.string.km), text(run, R.id.pace_unit));
	}
}
