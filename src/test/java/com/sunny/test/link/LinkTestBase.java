package com.sunny.test.link;

import static com.sunny.test.Backend.register;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bean.PersonBean;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.service.HRMService;
import com.lib.bluetooth.utils.BLEUtility;
import com.main.MainActivity;
import com.sunny.R;
import com.sunny.device.MachineStandIn;
import com.utils.GetPerson;
import com.utils.Utility;
import com.sunny.test.Screens;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the machine-link tests share: a logged-in user, the app's statics reset, waiting and screens. */
abstract class LinkTestBase {

	Application app;
	final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void freshStart() {
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("privacy_setting", 0).edit().putBoolean("agreed", true).commit();
		PersonBean p = new PersonBean();
		p.setUid("4321");
		p.setUsername("link@example.com");
		p.setHeight("178");
		p.setWeight("70.5");
		p.setGender("1");
		p.setBirthday("1990-01-01");
		Utility.PERSON = p;
		Utility.isLogin = true;
		BaseBleService.mConnectState = 1;
		BaseBleService.type = 0;
		HRMService.mConnectDevice = null;
		BLEUtility.INDOORRUN_MODE = 0;
		BLEUtility.RUNVIEW = false;
		BLEUtility.IS_RUNNING = BLEUtility.IS_STATUS_ERRO = BLEUtility.IS_STATUS_SAFETY = BLEUtility.IS_STATUS_STUDY = false;
		BLEUtility.IS_PAUSE = false;
		BLEUtility.MAX_SPEED = BLEUtility.MAX_INCLINE = BLEUtility.MAX_ZULI = 0;
	}

	/** Runs the main looper, 100 ms of app time per step, until the condition holds (30 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void waitForToast(int res) {
		String text = app.getString(res);
		waitFor("toast \"" + text + "\"", () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the app starts an activity of the given class and starts it the same way. */
	<T extends Activity> T next(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> Screens.startedNext(app, cls));
		ActivityController<T> c = Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** The activity comes to the front again (onPause, onResume). */
	void resume(Activity a) {
		controllers.get(a).pause().resume();
	}

	/** From the main screen's start-workout entry to the scan screen. */
	<T extends Activity> T fromMain(Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_start_workout);
		return next(cls);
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

	/** Scan from the main screen, connect to the machine paged first, land on the mode screen. */
	IndoorConnectedActivity connectFromMain(MachineStandIn machine) {
		IndoorMainActivity scan = fromMain(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		click(scan, R.id.start);
		IndoorConnectedActivity c = next(IndoorConnectedActivity.class);
		waitFor("user packet", () -> machine.count(CONTROL, 0) == 1);
		return c;
	}

	/** The app's machine service, bound as the screens bind it. */
	static BaseBleService.MyBinder machineService() {
		final BaseBleService.MyBinder[] b = new BaseBleService.MyBinder[1];
		RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), BaseBleService.class),
				new ServiceConnection() {
					public void onServiceConnected(ComponentName n, IBinder s) {
						b[0] = (BaseBleService.MyBinder) s;
					}

					public void onServiceDisconnected(ComponentName n) {
					}
				}, Context.BIND_AUTO_CREATE);
		waitFor("service", () -> b[0] != null);
		return b[0];
	}

	/** A fresh user registered at the backend stand-in and saved as the app's login; returns the uid. */
	String registerAndLogIn() throws Exception {
		String name = "link" + System.nanoTime() + "@test.example";
		String uid = register(name, "secret1");
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1).putString("uid_local", uid)
				.putString("username_local", name).putString("nickname_local", name).putString("gender_local", "0").commit();
		Utility.PERSON = null;
		GetPerson.getInstance().getPerson(app);
		return uid;
	}

	static final int INFO = 0x50, STATUS = 0x51, DATA = 0x52, CONTROL = 0x53;
}
