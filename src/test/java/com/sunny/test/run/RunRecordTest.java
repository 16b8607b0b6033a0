/*
 * Follows a treadmill run's record from the temporary table during the run to the history table
 * and the server after the stop. runAndStop drives a free run past 30 m, checks the temporary row,
 * can drop the network, then stops and returns the record screen. serverRecords reads back what
 * the backend holds for the current uid and name. The tests cover a normal save; two failing saves
 * (no network, then an account the server refuses) that keep is_upload at 1; a guest run that
 * keeps nothing; and a plan task whose completion reaches the local plan table and the server.
 */
package com.sunny.test.run;

import static com.sunny.test.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bean.HistoryItemEntity;
import com.db.HistoryTemp_db;
import com.db.History_db;
import com.db.PlanDetailList_db;
import com.dorlaria.activity.DetailPlanActivity;
import com.dorlaria.bean.TraningTaskBean;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.dravitro.IndoorStartRunActivity;
import com.main.MainActivity;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;
import com.telrovik.RecordDataActivity;
import com.utils.GetPerson;
import com.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

/** Job 7: the run's record, temporary during the run, then on the server and in the history. */
@RunWith(RobolectricTestRunner.class)
public class RunRecordTest extends RunBase {
	/**
	 * The test appends the method name to this base, either training or detail.
	 */
	static final String PLAN = "https://oldapi.vendor.example/api/plan.php?method=";

	/** A free run past 30 m at 12 km/h, with its temporary record, stopped by the user; the record screen. */
	RecordDataActivity runAndStop(boolean offline) {
		IndoorStartRunActivity run = start(connect(false));
		running(run);
		controls(run);
		click(run, R.id.speed_12);
		waitFor("30 m", () -> DeviceStandIns.treadmill.getDistance() >= 30);
		// sample waits 2.2 s of real time so the sampler thread writes the temporary row. That row
		// holds at least 20 m and keeps is_upload 1 while the run goes on.
		sample();
		HistoryItemEntity temp = new HistoryTemp_db(app).no_up(uid);
		assertTrue(temp.getDistance() >= 20);
		assertEquals(1, temp.getIs_upload());
		if (offline) {
			// The network is removed only after the temporary row is checked, so the stop's save
			// is the only step that finds no network.
			shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		}
		stop(run);
		// A user's stop leaves the treadmill in NORMAL, not STOP.
		assertEquals(MachineStandIn.NORMAL, DeviceStandIns.treadmill.getState());
		return next(RecordDataActivity.class);
	}

	JSONArray serverRecords() throws Exception {
		// Loads the first ten records (start 0, length 10) for the uid field as it is at call
		// time. whenTheSaveFailsTheRecordIsKeptForUpload changes that field midway.
		return new JSONArray(post("https://oldapi.vendor.example/interface/record.php?method=load",
				"uid=" + uid + "&username=" + name + "&start=0&length=10"));
	}

	@Test
	public void theRecordGoesToTheServerAndTheHistoryAndItsScreenOpens() throws Exception {
		RecordDataActivity record = runAndStop(false);
		// The record screen gets its entity as the "data" extra. Matching datetimes tie the screen
		// to the saved history row.
		HistoryItemEntity shown = (HistoryItemEntity) record.getIntent().getSerializableExtra("data");
		assertTrue(shown.getDistance() >= 20);
		waitFor("saved", () -> new History_db(app).select(uid).size() == 1);
		HistoryItemEntity saved = new History_db(app).select(uid).get(0);
		assertEquals(0, saved.getIs_upload());
		assertEquals(saved.getDatetime(), shown.getDatetime());
		// The screen puts month and day (characters 5 to 9) first, then a dash, the year
		// (characters 0 to 3), and the rest from index 10 unchanged.
		assertEquals(saved.getDatetime().substring(5, 10) + "-" + saved.getDatetime().substring(0, 4) + saved.getDatetime().substring(10),
				text(record, R.id.indoor_record_path_time));
		JSONArray server = serverRecords();
		assertEquals(1, server.length());
		JSONObject r = server.getJSONObject(0);
		assertEquals(saved.getRid(), r.getString("rid"));
		assertEquals(saved.getDatetime(), r.getString("datetime"));
		// Type "0" matches the treadmill's type in DeviceStandIns. sportdata must hold at least
		// two samples.
		assertEquals("0", r.getString("type"));
		assertEquals("v,h,f,b,t,l,u", r.getString("datatype"));
		assertEquals(saved.getDistance(), r.getInt("distance"));
		assertTrue(new JSONArray(r.getString("sportdata")).length() >= 2);
	}

	/** No network, or the server refuses the save (here: it no longer knows the account). */
	@Test
	public void whenTheSaveFailsTheRecordIsKeptForUpload() throws Exception {
		// The current network info is kept so the second half can restore it.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		runAndStop(true);
		waitFor("kept", () -> new History_db(app).select(uid).size() == 1);
		HistoryItemEntity kept = new History_db(app).select(uid).get(0);
		assertEquals(1, kept.getIs_upload());
		assertTrue(Long.valueOf(kept.getRid()) > 1000000000000L);
		assertEquals(0, serverRecords().length());
		// The first run screen and its sampler are ended here, because a second run follows in the
		// same test. The @After call then ends the second one held in runController.
		closeRun();

		shadowOf(cm).setActiveNetworkInfo(network);
		// Switches the saved login to a "77"-prefixed uid and reloads PERSON through GetPerson so
		// the app uses it. uid is updated too, so History_db and serverRecords query the new id.
		// The server refuses this account, so the row again keeps is_upload 1.
		app.getSharedPreferences("local_login", 0).edit().putString("uid_local", "77" + uid).commit();
		Utility.PERSON = null;
		GetPerson.getInstance().getPerson(app);
		uid = "77" + uid;
		runAndStop(false);
		waitFor("kept", () -> new History_db(app).select(uid).size() == 1);
		assertEquals(1, new History_db(app).select(uid).get(0).getIs_upload());
	}

	/** A guest (Skip on the login screen) runs from the no-login dialog's Start; the run is not kept, its screen opens. */
	@Test
	public void aGuestRunOpensTheRecordScreen() {
		// restart_login_local 0, with PERSON and isLogin cleared, makes the app treat the user as
		// a guest. Start Workout then shows the no-login dialog, whose confirm leads on to the
		// scan screen.
		app.getSharedPreferences("local_login", 0).edit().putInt("restart_login_local", 0).commit();
		Utility.PERSON = null;
		Utility.isLogin = false;
		DeviceStandIns.putInRange(true, false, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_start_workout);
		ShadowDialog.getLatestDialog().findViewById(R.id.opennologin_confirm_btn).performClick();
		IndoorMainActivity scan = next(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		click(scan, R.id.start);
		// The mode screen is taken with next rather than connect, because connect clicks Start
		// Workout with no dialog in between. The control tab is never opened, so the belt keeps
		// its starting speed.
		IndoorStartRunActivity run = start(next(IndoorConnectedActivity.class));
		running(run);
		waitFor("30 m", () -> DeviceStandIns.treadmill.getDistance() >= 30);
		sample();
		stop(run);
		RecordDataActivity record = next(RecordDataActivity.class);
		idle(1000);
		assertTrue(text(record, R.id.indoor_record_path_time).length() > 0);
		assertTrue(new History_db(app).select("0").isEmpty());
		// the belt ran at its starting 3 km/h throughout: so did the record on average
		HistoryItemEntity shown = (HistoryItemEntity) record.getIntent().getSerializableExtra("data");
		// Average speed in km/h is metres × 3.6 / seconds: 30 m over 36 s gives 3.0, within the
		// 0.1 allowed.
		assertEquals(3.0, shown.getDistance() * 3.6 / shown.getRuntime(), 0.1);
	}

	/** Today's plan task, from the side menu's plan detail: the scan screen connects and starts its program. */
	@Test
	public void aPlanRunReportsItsDayDone() throws Exception {
		String today = LocalDate.now().toString();
		// Registers today's task on the backend before the app loads it, so the plan detail screen
		// has a task for today.
		post(PLAN + "training", "pid=1&lid=11&datetime=" + today + "&l=en&uid=" + uid + "&state=1");
		DeviceStandIns.putInRange(true, false, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.me_Training_plan);
		DetailPlanActivity detail = next(DetailPlanActivity.class);
		waitFor("today's task", () -> text(detail, R.id.task_name_tv).equals("Week 1, run 1"));
		click(detail, R.id.plan_begin_implement_tv);
		IndoorMainActivity scan = next(IndoorMainActivity.class);
		waitFor("machines", () -> shown(scan, R.id.container_device));
		click(scan, R.id.start);
		// Here the scan screen leads straight to the run screen, so start cannot be used. The
		// controller is stored so closeRun can end it.
		runController = nextController(IndoorStartRunActivity.class);
		IndoorStartRunActivity run = runController.get();
		assertEquals("Week 1, run 1", text(run, R.id.target_value));
		// The task from the intent supplies the id used later to look it up in PlanDetailList_db.
		TraningTaskBean task = (TraningTaskBean) run.getIntent().getSerializableExtra("TraningTaskBean");
		running(run);
		// the machine runs the 20 minute program, then the app stops it
		for (int s = 0; s < 1300 && !run.isFinishing(); s++) {
			idle(1000);
		}
		assertTrue(run.isFinishing());
		waitFor("day done", () -> {
			TraningTaskBean t = new PlanDetailList_db(app).getTraningTaskBean(uid, task.getId(), today);
			return t != null && "1".equals(t.getState());
		});
		// The server's plan detail must list today's task first, with state "1".
		JSONArray tasks = new JSONObject(post(PLAN + "detail", "uid=" + uid + "&l=en")).getJSONArray("task");
		assertEquals(today, tasks.getJSONObject(0).getString("t"));
		assertEquals("1", tasks.getJSONObject(0).getString("state"));
		waitFor("saved", () -> new History_db(app).select(uid).size() == 1);
		// 1200 seconds is the program's 20 minutes.
		assertTrue(new History_db(app).select(uid).get(0).getRuntime() >= 1200);
	}
}
