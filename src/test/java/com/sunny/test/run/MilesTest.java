package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.db.History_db;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorStartRunActivity;
import com.dravitro.ScreenObserverActivity;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A console that counts in miles (distance in mi/1000, speed in tenths of mph): the run screen
 * keeps metres inside and shows miles everywhere, from the first frame to the end of the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.NoWallpaper.class)
public class MilesTest extends RunBase {

	@Test
	public void milesOnTheSlotsTheSplitsTheLockScreenAndAtTheEnd() {
		DeviceStandIns.miles = true;
		IndoorConnectedActivity connected = connect(false);
		IndoorStartRunActivity run = start(connected);
		MachineStandIn t = DeviceStandIns.treadmill;
		running(run);
		controls(run);
		assertEquals("12" + app.getString(R.string.record_speed_unit_mile), text(run, R.id.speed_12));
		click(run, R.id.speed_12);
		// 1100 in the console's mi/1000 units is 1.1 mi; idle(1100) then lets the screen take up
		// that reading.
		waitFor("1.1 mi", () -> t.getDistance() >= 1100, 0);
		idle(1100);
		click(run, R.id.indoor_text_detail);
		assertEquals(app.getString(R.string.indoor_map_distance_english), text(run, R.id.one_unit));
		assertEquals("1.10", text(run, R.id.indoor_one));
		assertEquals("12.0", text(run, R.id.indoor_three));
		assertEquals(app.getString(R.string.indoor_map_speed_mile), text(run, R.id.three_unit));

		click(run, R.id.indoor_text_pace);
		assertEquals(app.getString(R.string.Mi_en), text(run, R.id.title_unit));
		ListView list = (ListView) run.findViewById(R.id.pace_listView);
		// At 1.10 mi the split list holds two rows, written as 1 + 1 for the single whole mile and
		// one more.
		assertEquals(1 + 1, list.getAdapter().getCount());
		assertEquals("1.10", text(run, R.id.pace_value));

		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setKeyguardLocked(true);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ScreenObserverActivity lock = next(ScreenObserverActivity.class);
		assertEquals(1.10, Double.valueOf(text(lock, R.id.screen_distance_tv)), 0.005);
		assertEquals(app.getString(R.string.mi), text(lock, R.id.screen_distance_unit_tv));
		// Unlocking and finishing the summary return the test to the run screen before stopping.
		shadowOf(keyguard).setKeyguardLocked(false);
		lock.finish();

		stop(run);
		idle(1100);
		click(run, R.id.indoor_text_detail);
		assertEquals("1.10", text(run, R.id.indoor_one));
		// After stop the distance stays at 1.10 while the speed drops to 0.0.
		assertEquals("0.0", text(run, R.id.indoor_three));
		// the record keeps metres
		waitFor("saved", () -> new History_db(app).select(uid).size() == 1);
		// 1.1 mi times 1.6093 is about 1770 m; the 10 m tolerance absorbs rounding in the
		// miles-to-metres conversion.
		assertEquals(1100 * 1.6093, new History_db(app).select(uid).get(0).getDistance(), 10);
	}
}
