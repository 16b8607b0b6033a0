package com.sunny.test.records;

import static com.sunny.test.Backend.enc;
import static com.sunny.test.Backend.post;
import static com.sunny.test.Backend.register;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bean.HistoryItemEntity;
import com.db.History_db;
import com.main.MainActivity;
import com.me.activity.SplashActivity;
import com.sunny.R;
import com.telrovik.RecordActivity;
import com.utils.Utility;
import com.sunny.test.Screens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** A fresh user on the backend stand-in, remembered as the app's login, and ways to reach the records screens. */
abstract class RecordsTestBase {
	static final String API = "https://oldapi.vendor.example/interface/";
	Application app;
	String uid, user;
	MainActivity main;
	private int nextLocalRid = 901;
	private volatile CountDownLatch gate = new CountDownLatch(0);

	@Before
	public void freshUser() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Utility.isLogin = false;
		Utility.PERSON = null;
		Utility.FORM_PAGE = 10;
		Utility.RID = 0;
		RecordActivity.showType = -1;
		// AsyncTasks run one after another, as the app's execute() runs them, and wait while a screen starts
		// (a real server answers after the screen's own broadcasts are delivered)
		final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		});
		ShadowPausedAsyncTask.overrideExecutor(r -> worker.execute(() -> {
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			r.run();
		}));
		user = "rec" + System.nanoTime() + "@example.com";
		uid = register(user, "secret1");
		app.getSharedPreferences("privacy_setting", 0).edit().putBoolean("agreed", true).commit();
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 1).putString("uid_local", uid)
				.putString("username_local", user).putString("nickname_local", "Runner").putString("gender_local", "0")
				.commit();
	}

	/** From the app's start with the remembered login: main screen, side menu, "my records". */
	RecordActivity openRecords() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main = next(MainActivity.class);
		return reopenRecords();
	}

	/** The side menu's "my records" again. */
	RecordActivity reopenRecords() {
		main.findViewById(R.id.main_myrecords).performClick();
		return next(RecordActivity.class);
	}

	/** Waits until the app starts an activity of this class and starts it from that intent. */
	<T extends Activity> T next(Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> Screens.startedNext(app, cls));
		gate = new CountDownLatch(1);
		T a = Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup().get();
		gate.countDown();
		return a;
	}

	/** Runs the main looper until the condition holds (30 s at most). */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets the main looper run its delayed work too. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A layout pass of the screen at 480 x 800 px, as the device's next frame does. */
	static void layout(Activity a) {
		View d = a.getWindow().getDecorView();
		d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		d.layout(0, 0, 480, 800);
	}

	/** The shown rows of the history list as "day time distance", led by "month: total / " on a month's first row. */
	static List<String> rows(RecordActivity a) {
		layout(a);
		ListView list = (ListView) a.findViewById(R.id.listview);
		List<String> l = new ArrayList<String>();
		if (!list.isShown()) {
			return l;
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			String s = text(r, R.id.datetime).trim() + " " + text(r, R.id.datetime2).trim() + " " + text(r, R.id.distance);
			if (r.findViewById(R.id.title_linear).getVisibility() == View.VISIBLE) {
				s = text(r, R.id.title) + ": " + text(r, R.id.calories_count_text) + " / " + s;
			}
			l.add(s);
		}
		return l;
	}

	/** Slides a row of the list to the left with the finger. */
	static void swipeLeft(View list, View row) {
		float x = 400, y = row.getBottom() - 20;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - 60 * i, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - 240, y, 0));
	}

	/**
	 * Pulls the list down with the finger: the spinner starts refreshing. On a device the end of its
	 * animation (View.onAnimationEnd) then calls the screen's listener; Robolectric runs view animations
	 * without that call, so the test makes it.
	 */
	static void pullToRefresh(RecordActivity a) {
		layout(a);
		View d = a.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		d.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 150, 0));
		for (int i = 1; i <= 6; i++) {
			d.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 240, 150 + 50 * i, 0));
		}
		d.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 240, 450, 0));
		settle();
		assertTrue(((SwipeRefreshLayout) a.findViewById(R.id.fragment_history_swiperefresh)).isRefreshing());
		a.onRefresh();
	}

	/** Taps a row of the history list. */
	static void clickRow(RecordActivity a, int position) {
		layout(a);
		ListView list = (ListView) a.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(position), position, position);
	}

	/** Picks a sport type in the filter popup. */
	void filter(RecordActivity a, int icon) {
		a.findViewById(R.id.record_choise_sport_type).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(icon).performClick();
	}

	/** The drawable resource an image view shows. */
	static int shown(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A record as the run screen keeps it: samples every 10 s of "v,h,f,b,t,l,u", with the given km splits in seconds. */
	HistoryItemEntity record(String datetime, int type, int[] kmSeconds, int lastMetres, int lastSeconds, int hr, int incline) {
		StringBuilder sd = new StringBuilder();
		int t = 0, done = 0, base = 0, distance = 0;
		List<int[]> legs = new ArrayList<int[]>();
		for (int s : kmSeconds) {
			legs.add(new int[] { 1000, s });
		}
		if (lastMetres > 0) {
			legs.add(new int[] { lastMetres, lastSeconds });
		}
		for (int[] leg : legs) {
			for (int e = 10; e <= leg[1]; e += 10) {
				distance = done + leg[0] * e / leg[1];
				float v = leg[0] * 3.6f / leg[1];
				if (sd.length() > 0) {
					sd.append(',');
				}
				sd.append('[').append(v).append(',').append(incline).append(",150,").append(hr).append(',')
						.append(base + e).append(',').append(distance).append(",0]");
			}
			done += leg[0];
			base += leg[1];
			t = base;
		}
		HistoryItemEntity h = new HistoryItemEntity();
		h.setUid(Integer.valueOf(uid));
		h.setRid("" + nextLocalRid++);
		h.setModel("1");
		h.setSerial("S1");
		h.setScore("0");
		h.setDatetime(datetime);
		h.setType("" + type);
		h.setRuntime(t);
		h.setDistance(done);
		h.setCalories(done / 15);
		h.setSteps(type == 0 ? t * 5 / 2 : 0);
		h.setSportData("[" + sd + "]");
		h.setDatatype("v,h,f,b,t,l,u");
		h.setmTitle(datetime.substring(0, 7));
		return h;
	}

	/** Saves a record on the server as another device of the user does; returns its rid. */
	String saveAtServer(HistoryItemEntity h) throws Exception {
		String f = "uid=" + uid + "&username=" + enc(user) + "&datetime=" + enc(h.getDatetime()) + "&type=" + h.getType()
				+ "&model=" + h.getModel() + "&serial=" + h.getSerial() + "&runtime=" + h.getRuntime() + "&distance="
				+ h.getDistance() + "&calories=" + h.getCalories() + "&steps=" + h.getSteps() + "&score=0&datatype="
				+ enc(h.getDatatype()) + "&sportdata=" + enc(h.getSportData()) + "&mapid=" + h.getMapid() + "&refid="
				+ h.getRefid();
		String rid = new JSONObject(post(API + "record.php?method=save", f)).getString("rid");
		h.setRid(rid);
		return rid;
	}

	/** Keeps a record in the app's history table, uploaded (with its server rid) or pending. */
	void keepLocally(HistoryItemEntity h, boolean pending) {
		h.setIs_upload(pending ? 1 : 0);
		new History_db(app).add(h);
	}

	/** The user's record ids on the server. */
	List<String> serverRids() throws Exception {
		JSONArray a = new JSONArray(post(API + "record.php?method=load", "uid=" + uid + "&username=" + enc(user)));
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i).getString("rid"));
		}
		return l;
	}

	JSONObject serverRecord(String rid) throws Exception {
		return new JSONObject(post(API + "record.php?method=load", "uid=" + uid + "&username=" + enc(user) + "&rid=" + rid));
	}

	/** The rids in the app's history table, newest first. */
	List<String> localRids() {
		List<String> l = new ArrayList<String>();
		for (HistoryItemEntity h : new History_db(app).select(uid)) {
			l.add(h.getRid());
		}
		return l;
	}
}
