/*
 * Runs a treadmill workout, locks the keyguard and sends screen broadcasts. It checks that the
 * lock-screen summary opens, mirrors the run's time, distance, speed and pace as the run goes on,
 * closes on screen off, and does not appear when the user unlocks at once. The nested shadow
 * stands in for WallpaperManager here and in MilesTest.
 */
package com.sunny.test.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.dravitro.IndoorStartRunActivity;
import com.dravitro.ScreenObserverActivity;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Job 6: with the screen locked, the lock-screen summary shows the run and follows it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenTest.NoWallpaper.class)
public class LockScreenTest extends RunBase {

	/**
	 * Robolectric's own WallpaperManager shadow names a class of SDK 36 and cannot load on SDK 35;
	 * this one stands in with no wallpaper.
	 */
	@Implements(WallpaperManager.class)
	public static class NoWallpaper {
		@Implementation
		protected static WallpaperManager getInstance(Context context) {
			// Each call hands out a new shadowed WallpaperManager, whose getDrawable below gives
			// null.
			return Shadow.newInstanceOf(WallpaperManager.class);
		}

		@Implementation
		protected Drawable getDrawable() {
			return null;
		}
	}

	@Test
	public void theLockScreenSummaryFollowsTheRun() {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		controls(run);
		click(run, R.id.speed_12);
		runFor(30);
		KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setKeyguardLocked(true);
		// A locked keyguard plus SCREEN_ON is what starts the summary screen.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		ScreenObserverActivity lock = next(ScreenObserverActivity.class);
		String time = text(lock, R.id.screen_time_tv);
		// Thirty seconds of running reads 0:00:30 to 0:00:33; the distance must agree with the run
		// slot within 0.005, the two-decimal rounding.
		assertTrue(time.matches("0:00:3[0-3]"));
		assertEquals(Double.valueOf(text(run, R.id.indoor_one)), Double.valueOf(text(lock, R.id.screen_distance_tv)), 0.005);
		assertEquals(app.getString(R.string.Km_en), text(lock, R.id.screen_distance_unit_tv));
		assertEquals(app.getString(R.string.screen_running), text(lock, R.id.screen_type_tv));

		runFor(30);
		assertTrue(text(lock, R.id.screen_time_tv).matches("0:01:0[0-3]"));
		assertEquals(Double.valueOf(text(run, R.id.indoor_one)), Double.valueOf(text(lock, R.id.screen_distance_tv)), 0.005);
		// 12 km/h belt; speed and pace from distance over time
		double speed = Double.valueOf(text(lock, R.id.screen_speed_tv));
		// The average includes the time before the 12 km/h preset took hold, so it may sit below
		// 12; pace is 5:00 per km at 12 km/h and 7:30 at 8 km/h, hence 05 to 07 minutes.
		assertTrue(speed > 8 && speed < 12.1);
		assertTrue(text(lock, R.id.screen_pace_tv).matches("0[5-7]:\\d\\d"));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(100);
		// Screen off closes the summary.
		assertTrue(lock.isFinishing());

		// unlocked within half a second: no summary
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(1000);
		// SCREEN_ON followed at once by USER_PRESENT starts nothing, even after a full second.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
