package com.sunny.test.run;

import static com.sunny.test.Backend.register;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.custom.wheel.views.WheelView;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.dravitro.IndoorStartRunActivity;
import com.dravitro.SetSportTargetActivity;
import com.dravitro.SportTargetActivity;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.service.HRMService;
import com.lib.bluetooth.utils.BLEUtility;
import com.main.MainActivity;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.utils.GetPerson;
import com.utils.Utility;
import com.sunny.test.Screens;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the live-workout tests share: a fresh user registered at the backend stand-in and saved as
 * the app's login, the way from the main screen to the run screen with the stand-in machines in
 * range, and waiting for the looper, the machine and the app's threads.
 */
public abstract class RunBase {
	Application app;
	String uid, name;
	ActivityController<IndoorStartRunActivity> runController;

	@Before
	public void freshStart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("privacy_setting", 0).edit().putBoolean("agreed", true).commit();
		name = "run" + System.nanoTime() + "@test.example";
		uid = register(name, "secret1");
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1).putString("uid_local", uid)
				.putString("username_local", name).putString("height_local", "175").putString("weight_local", "70")
				.putString("gender_local", "1").commit();
		Utility.PERSON = null;
		Utility.isLogin = false;
		GetPerson.getInstance().getPerson(app);
		Utility.RID = 0;
		Utility.FORM_PAGE = 10;
		BaseBleService.mConnectState = 1;
		BaseBleService.type = 0;
		HRMService.mConnectDevice = null;
		BLEUtility.INDOORRUN_MODE = 0;
		BLEUtility.UNIT = 0;
		BLEUtility.RUNVIEW = false;
		BLEUtility.IS_RUNNING = BLEUtility.IS_STATUS_ERRO = BLEUtility.IS_STATUS_SAFETY = BLEUtility.IS_STATUS_STUDY = false;
		BLEUtility.IS_PAUSE = false;
		BLEUtility.MAX_SPEED = BLEUtility.MAX_INCLINE = BLEUtility.MAX_ZULI = 0;
		IndoorStartRunActivity.end = 0;
		IndoorStartRunActivity.lastItemEntity = null;
	}

	/** Ends a run screen still open (as the system does after its finish) and lets its sampler thread stop; km consoles again. */
	@After
	public void closeRun() {
		if (runController != null && !runController.get().isDestroyed()) {
			runController.pause().stop().destroy();
		}
		BLEUtility.RUNVIEW = false;
		DeviceStandIns.miles = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("IndoorStartRunActivity$SaveData")) {
				try {
					t.join(2000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** With the treadmill (or the bike) and the strap in range: main screen, scan, connect; the mode screen. */
	IndoorConnectedActivity connect(boolean bike) {
		DeviceStandIns.putInRange(!bike, bike, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_start_workout);
		IndoorMainActivity scan = next(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		click(scan, R.id.start);
		IndoorConnectedActivity connected = next(IndoorConnectedActivity.class);
		waitFor("machine limits", () -> BLEUtility.MAX_SPEED > 0 || BLEUtility.MAX_ZULI > 0);
		return connected;
	}

	/** Start on the mode screen: the run screen the app opens. */
	IndoorStartRunActivity start(IndoorConnectedActivity connected) {
		click(connected, R.id.start);
		runController = nextController(IndoorStartRunActivity.class);
		return runController.get();
	}

	/** Waits through the machine's countdown until the first running values are shown. */
	void running(IndoorStartRunActivity run) {
		waitFor("running", () -> !shown(run, R.id.begin_map_linearlayout));
	}

	/** Opens the control tab through its confirmation dialog. */
	static void controls(IndoorStartRunActivity run) {
		click(run, R.id.indoor_text_control);
		ShadowDialog.getLatestDialog().findViewById(R.id.outdoorbegin_confirm_btn).performClick();
		idle(100);
	}

	/** Holds a plus or minus button of the control panel for this long. */
	static void hold(IndoorStartRunActivity run, int id, long ms) {
		View v = run.findViewById(id);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(ms);
		v.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Lets the machine run for this many seconds of app time. */
	static void runFor(int seconds) {
		for (int i = 0; i < seconds; i++) {
			idle(1000);
		}
	}

	/** Treadmill: its stop button beside pause; under 20 m the stop dialog is confirmed. Waits for the run's end. */
	static void stop(IndoorStartRunActivity run) {
		click(run, R.id.pause_tv);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing() && d.findViewById(R.id.stoprunlow_confirm_btn) != null) {
			d.findViewById(R.id.stoprunlow_confirm_btn).performClick();
		}
		waitFor("run end", () -> run.isFinishing());
	}

	/** Chooses a target on the mode screen: its chooser entry, then the wheel's item (0: the smallest). */
	void target(IndoorConnectedActivity connected, int entry, int item) {
		click(connected, R.id.set_target);
		SportTargetActivity chooser = next(SportTargetActivity.class);
		click(chooser, entry);
		SetSportTargetActivity wheel = next(SetSportTargetActivity.class);
		((WheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(item);
		click(wheel, R.id.save_set);
		shadowOf(chooser).receiveResult(wheel.getIntent(), shadowOf(wheel).getResultCode(), null);
	}

	/** The filled part of the target bar as drawn (0..1). */
	static float progress(IndoorStartRunActivity run) {
		View bar = run.findViewById(R.id.sportTargetProgress);
		Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(b));
		int filled = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			int c = b.getPixel(x, bar.getHeight() / 2);
			if (c != 0xffdddddd && Color.alpha(c) == 255) {
				filled++;
			}
		}
		return filled / (float) b.getWidth();
	}

	/** Runs the main looper, 100 ms of app time per step, until the condition holds (60 s of real time at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		waitFor(what, condition, 2);
	}

	/**
	 * Lets the run screen's sampler take its next samples: it runs on a thread once a second of
	 * real time, while the tests run app time faster.
	 */
	static void sample() {
		long end = System.currentTimeMillis() + 2200;
		waitFor("a sample", () -> System.currentTimeMillis() > end, 100);
	}

	static void waitFor(String what, BooleanSupplier condition, long sleep) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(sleep);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for this much app time. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	<T extends Activity> T next(Class<T> cls) {
		return nextController(cls).get();
	}

	/** Waits until the app starts an activity of the given class and starts it the same way. */
	<T extends Activity> ActivityController<T> nextController(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> Screens.startedNext(app, cls));
		return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** The screen the parent started for a result, with the expected request code. */
	<T extends Activity> T nextFor(Activity parent, Class<T> cls, int requestCode) {
		ShadowActivity.IntentForResult i = shadowOf(parent).getNextStartedActivityForResult();
		if (i == null || !cls.getName().equals(i.intent.getComponent().getClassName()) || i.requestCode != requestCode) {
			fail(cls.getSimpleName() + " for " + requestCode + " not started");
		}
		return Robolectric.buildActivity(cls, i.intent).setup().get();
	}

	/** The child closed: the parent gets its result for the request code. */
	static void giveBack(Activity child, Activity parent, int requestCode) {
		shadowOf(parent).callOnActivityResult(requestCode, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
