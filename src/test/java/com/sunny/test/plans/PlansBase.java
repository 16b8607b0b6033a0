package com.sunny.test.plans;

import static com.sunny.test.Backend.post;
import static com.sunny.test.Backend.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.LevelPlanActivity;
import com.dorlaria.activity.StartTimePlanActivity;
import com.dorlaria.activity.TrainingListPlanActivity;
import com.dorlaria.custom.MyplanDetailMorePopup;
import com.main.MainActivity;
import com.sunny.R;
import com.utils.GetPerson;
import com.utils.Utility;
import com.sunny.test.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of the plan tests: a fresh user registered on the backend stand-in and saved as the
 * app's login, the side menu's plan entry, and helpers that let the looper and background threads run.
 */
public abstract class PlansBase {
	static final String PLAN = "https://oldapi.vendor.example/api/plan.php?method=";
	Application app;
	String uid;

	@Before
	public void login() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String name = "plans" + System.nanoTime() + "@test.example";
		saveLogin(register(name, "secret1"), name);
	}

	/** The saved login the app restores at its start. */
	void saveLogin(String uid, String name) {
		this.uid = uid;
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1).putString("uid_local", uid)
				.putString("username_local", name).putString("nickname_local", name).putString("gender_local", "0")
				.commit();
		Utility.PERSON = null;
		Utility.isLogin = false;
		MyplanDetailMorePopup.pid_update = null;
		GetPerson.getInstance().getPerson(app);
	}

	/** Side menu -> training plan: the screen it opens. */
	<T extends Activity> T fromMenu(Class<T> cls) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.me_Training_plan).performClick();
		return next(cls);
	}

	/** Waits until the app starts an activity of this class and starts it the same way. */
	<T extends Activity> T next(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> Screens.startedNext(app, cls));
		return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	/** The same for one started for a result with this request code (the started list is shared). */
	<T extends Activity> T nextFor(Activity parent, Class<T> cls, int requestCode) {
		waitFor(cls.getSimpleName(), () -> {
			ShadowActivity.IntentForResult i = shadowOf(parent).peekNextStartedActivityForResult();
			boolean found = i != null && cls.getName().equals(i.intent.getComponent().getClassName()) && i.requestCode == requestCode;
			if (i != null && !found) {
				shadowOf(parent).getNextStartedActivityForResult();
			}
			return found;
		});
		Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(app).clearNextStartedActivities();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The child closed with a result: the parent gets it as for its request code. */
	static void giveBack(Activity child, Activity parent, int requestCode, int resultCode) {
		assertTrue(child.getClass().getSimpleName() + " closed", child.isFinishing());
		assertEquals(resultCode, shadowOf(child).getResultCode());
		shadowOf(parent).callOnActivityResult(requestCode, resultCode, shadowOf(child).getResultIntent());
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A finger tap at (x, y) of the view. */
	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe across the view: to the left (next week) or to the right. */
	static void swipe(View v, boolean left) {
		float a = v.getWidth() * (left ? 0.9f : 0.1f), b = v.getWidth() * (left ? 0.1f : 0.9f), y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a, y, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, a + (b - a) * i / 5, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, b, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Side menu (no current plan) -> catalogue row -> level row -> first start day (today) -> the
	 * preview, loaded: the four screens in that order.
	 */
	Activity[] toPreview(int planRow, int levelRow) {
		ChoosePlanActivity choose = fromMenu(ChoosePlanActivity.class);
		return toPreview(choose, planRow, levelRow);
	}

	Activity[] toPreview(ChoosePlanActivity choose, int planRow, int levelRow) {
		ListView plans = (ListView) choose.findViewById(R.id.choose_plan_listview);
		waitFor("plans", () -> plans.getChildCount() == 3);
		plans.performItemClick(plans.getChildAt(planRow), planRow, planRow);
		LevelPlanActivity level = nextFor(choose, LevelPlanActivity.class, 1);
		ListView levels = (ListView) level.findViewById(R.id.choose_plan_listview);
		waitFor("levels", () -> levels.getChildCount() == 2);
		levels.performItemClick(levels.getChildAt(levelRow), levelRow, levelRow);
		StartTimePlanActivity startTime = nextFor(level, StartTimePlanActivity.class, 2);
		((ListView) startTime.findViewById(R.id.start_time_listview)).performItemClick(null, 0, 0);
		TrainingListPlanActivity preview = nextFor(startTime, TrainingListPlanActivity.class, 3);
		ListView tasks = (ListView) preview.findViewById(R.id.listview);
		waitFor("preview", () -> tasks.getAdapter() != null && tasks.getAdapter().getCount() > 0);
		return new Activity[] { choose, level, startTime, preview };
	}

	/** "Day i/n" as the plan screens write it. */
	String day(int i, int n) {
		return app.getString(R.string.plan_few_days) + i + "/" + n + app.getString(R.string.plan_day);
	}

	/** Shows the day on the week calendar, which shows the week of shown: swipes to its week and taps it. */
	static void showDay(View calendar, LocalDate shown, LocalDate day) {
		LocalDate monday = shown.with(DayOfWeek.MONDAY), target = day.with(DayOfWeek.MONDAY);
		for (LocalDate m = monday; m.isBefore(target); m = m.plusWeeks(1)) {
			swipe(calendar, true);
		}
		for (LocalDate m = monday; m.isAfter(target); m = m.minusWeeks(1)) {
			swipe(calendar, false);
		}
		tap(calendar, (day.getDayOfWeek().getValue() - 0.5f) * calendar.getWidth() / 7, calendar.getHeight() / 2f);
	}

	/** A plan of the catalogue made the user's current one at the stand-in, from the given start day. */
	JSONObject startAtServer(String pid, String lid, LocalDate start) throws Exception {
		return new JSONObject(post(PLAN + "training", "pid=" + pid + "&lid=" + lid + "&datetime=" + start + "&l=en&uid=" + uid
				+ "&state=1"));
	}

	/** The user's current plan as the stand-in keeps it. */
	JSONObject serverPlan() throws Exception {
		return new JSONObject(post(PLAN + "detail", "uid=" + uid + "&l=en"));
	}

	/** Replaces the stand-in's catalogue lines of this kind ("plan" alone: none), or restores them with null. */
	static synchronized void catalogue(String kind, String line) throws Exception {
		File over = new File("stubs/server/work/catalogue.txt");
		List<String> lines = new ArrayList<String>();
		if (over.exists()) {
			for (String s : Files.readAllLines(over.toPath(), StandardCharsets.UTF_8)) {
				if (!s.startsWith(kind + "|") && !s.trim().equals(kind)) {
					lines.add(s);
				}
			}
		}
		if (line != null) {
			lines.add(line);
		}
		Files.write(over.toPath(), lines, StandardCharsets.UTF_8);
	}
}
