package com.sunny.test.maps;

import static com.sunny.test.Backend.register;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.asynctask.UidDownloadData;
import com.sunny.test.Backend;
import com.utils.GetPerson;
import com.utils.Utility;
import com.utils.VolleyHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the map tests: a fresh user registered on the backend stand-in and saved as the
 * app's login, 22 rowing maps (type 3, mids 301..322) added to the stand-in's catalogue (through its
 * override file, work/catalogue.txt), and helpers that let the main looper and the background
 * threads run.
 */
public abstract class MapsBase {
	static final String SERVICE = "https://oldapi.service.example/api/";
	protected String uid;
	protected Context app;

	@Before
	public void login() throws Exception {
		catalogue();
		String name = "maps" + System.nanoTime() + "@test.example";
		uid = register(name, "secret1");
		post("user.php?method=savedetail", "uid=" + uid + "&nickname=Rower" + uid);
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1).putString("uid_local", uid)
				.putString("username_local", name).putString("nickname_local", "Rower" + uid).putString("gender_local", "0")
				.commit();
		// the app keeps these in statics, which outlive one test in the same class loader
		Utility.PERSON = null;
		Utility.isLogin = false;
		// logged in, as the app's start leaves it
		GetPerson.getInstance().getPerson(app);
		SportMapOnlineActivity.myMids.clear();
		SportMapOnlineActivity.mapNum = 0;
		SportMapOnlineActivity.isLoading = true;
		SportMapOnlineActivity.mapType = UidDownloadData.MAPTYPE_Treadmill;
		// a fresh Volley queue, as in a new process: the old one's delayed deliveries died with the last test's looper
		Field f = VolleyHelper.class.getDeclaredField("mVolleyHelper");
		f.setAccessible(true);
		if (f.get(null) != null) {
			VolleyHelper.getSingleton().getmRequestQueue().stop();
			f.set(null, null);
		}
	}

	/** Rowing maps for paging and the 15-map limit, and the given map lines; the catalogue's own maps are kept. */
	static synchronized void catalogue(String... extra) throws Exception {
		File over = new File("stubs/server/work/catalogue.txt");
		List<String> lines = new ArrayList<String>();
		if (over.exists()) {
			for (String s : Files.readAllLines(over.toPath(), StandardCharsets.UTF_8)) {
				if (!s.startsWith("map|") && !s.trim().equals("map")) {
					lines.add(s);
				}
			}
		}
		for (String s : Files.readAllLines(new File("stubs/server/data/catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
			if (s.startsWith("map|")) {
				lines.add(s);
			}
		}
		for (int i = 1; i <= 22; i++) {
			lines.add("map|" + (300 + i) + "|3|Rowing Course " + i + "|划船航线" + i + "|map_row" + i + ".png|1|" + (1000 * i)
					+ "|30.25,120.13;30.26,120.14");
		}
		lines.addAll(Arrays.asList(extra));
		Files.write(over.toPath(), lines, StandardCharsets.UTF_8);
	}

	/** A form POST to the stand-in, as the app sends them. */
	static String post(String path, String form) throws Exception {
		return Backend.post(SERVICE + path, form);
	}

	/** The user's map ids on the server, in the order collected. */
	protected List<String> serverMaps() throws Exception {
		JSONObject r = new JSONObject(post("model.php?method=sync", "uid=" + uid));
		List<String> l = new ArrayList<String>();
		if (r.getInt("count") > 0) {
			for (String m : r.getString("maps").split(",")) {
				if (!m.equals("0")) {
					l.add(m);
				}
			}
		}
		return l;
	}

	/** Runs the main looper, its clock following real time, until the condition holds (at most 30 s). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			step();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached in 30 s");
			}
		}
	}

	/** Lets pending work settle for about half a second. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			step();
		}
	}

	private static void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** A finger drag on the view from (x1, y1) to (x2, y2). */
	protected static void drag(View v, float x1, float y1, float x2, float y2) {
		long t = 0;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10,
					y1 + (y2 - y1) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2, y2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** All texts shown under the view, joined by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
