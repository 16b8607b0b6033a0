/*
 * Tests the mode screen after connectFromMain has linked the treadmill and it has received its
 * user packet. Covered: a free run chosen on the carousel, a time target set through the chooser
 * and wheel screens, today's plan task from the backend, the disconnect, and starts refused by the
 * machine's reported status. The run screen is never built; runScreen only consumes and checks the
 * intent that asks for it. Effects on the machine are read from its per-type packet counts
 * (CONTROL, STATUS) and from BLEUtility's statics. behind, contrast and luminance check that the
 * target wheel's values are readable against their background.
 */
package com.sunny.test.link;

import static com.sunny.test.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.custom.wheel.adapters.GoalTextAdapter;
import com.dorlaria.bean.TraningTaskBean;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorStartRunActivity;
import com.dravitro.SetSportTargetActivity;
import com.dravitro.SportTargetActivity;
import com.dravitro.custom.FancyCoverFlow;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.utils.BLEUtility;
import com.sunny.R;
import com.sunny.device.DeviceStandIns;
import com.sunny.device.MachineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 3: free run with the carousel, a target run, today's plan task, the start, the disconnect. */
@RunWith(RobolectricTestRunner.class)
public class ModeTest extends LinkTestBase {

	/** The run screen the app asked for (the screen itself is the live workout's). */
	Intent runScreen() {
		// Waits for a queued start, then consumes it, so later checks do not see the same intent
		// again.
		waitFor("run screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(IndoorStartRunActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The colour a view lies on: its own background colour or the nearest parent's. */
	static int behind(View v) {
		// Walks up the parents until one has a plain colour background.
		while (!(v.getBackground() instanceof ColorDrawable)) {
			v = (View) v.getParent();
		}
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	/** The contrast ratio of two colours (1 to 21; text wants 4.5 or more). */
	static double contrast(int a, int b) {
		// Relative-luminance contrast as in WCAG: the larger over the smaller, each plus 0.05, so
		// order does not matter. Black and white give 1.05 / 0.05 = 21.
		double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
		return Math.max(la, lb) / Math.min(la, lb);
	}

	static double luminance(int c) {
		double l = 0;
		double[] weight = { 0.2126, 0.7152, 0.0722 };
		for (int i = 0; i < 3; i++) {
			// Shifts of 16, 8 and 0 pick red, green and blue; alpha is ignored. A channel of 0xFF
			// gives s = 1.0 and a linear value of 1.
			double s = (c >> (16 - 8 * i) & 0xFF) / 255.0;
			l += weight[i] * (s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4));
		}
		return l;
	}

	@Test
	public void freeRunWithTheCarouselStartsTheMachine() {
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		IndoorConnectedActivity c = connectFromMain(t);
		FancyCoverFlow flow = (FancyCoverFlow) c.findViewById(R.id.fancyCoverFlow);
		// Six carousel entries; with no target set, the info reads a space plus the "none" text.
		assertEquals(6, flow.getAdapter().getCount());
		assertTrue(shown(c, R.id.set_target));
		assertEquals(" " + app.getString(R.string.indoor_sport_target_set_nono), text(c, R.id.target_info));
		flow.setSelection(2);
		waitFor("track label", () -> text(c, R.id.device_name).equals("Park"));

		click(c, R.id.start);
		Intent run = runScreen();
		// Selecting carousel index 2 yields Position 3 on the run intent, one more than the index.
		assertEquals(3, run.getIntExtra("Position", 0));
		assertEquals(c.getIntent().getStringExtra("treadmil_name"), run.getStringExtra("treadmil_name"));
		assertTrue(c.isFinishing());
		waitFor("belt running", () -> t.getState() == MachineStandIn.RUNNING);
		// Exactly one CONTROL packet of kind 1 was sent while the belt started.
		assertEquals(1, t.count(CONTROL, 1));
	}

	@Test
	public void aTargetIsChosenThenTheRunStarts() {
		DeviceStandIns.putInRange(true, false, false);
		IndoorConnectedActivity c = connectFromMain(DeviceStandIns.treadmill);
		click(c, R.id.set_target);
		SportTargetActivity chooser = next(SportTargetActivity.class);
		click(chooser, R.id.target_time);
		SetSportTargetActivity wheel = next(SetSportTargetActivity.class);
		assertEquals(app.getString(R.string.indoor_sport_target_set_time), text(wheel, R.id.title_text));
		click(wheel, R.id.save_set);
		assertTrue(wheel.isFinishing());
		// Robolectric does not pass results between separately built activities, so the wheel's
		// result is handed to the chooser here.
		shadowOf(chooser).receiveResult(wheel.getIntent(), shadowOf(wheel).getResultCode(), null);
		assertTrue(chooser.isFinishing());
		// Pausing and resuming the mode screen makes it read the chosen target.
		resume(c);
		assertEquals(2, BLEUtility.INDOORRUN_MODE);
		// Mode 2 is the time target: 1800 s is the 30 minutes the label shows.
		assertEquals(1800, BLEUtility.INDOORRUN_TIME_DATA);
		assertEquals(" 30" + app.getString(R.string.minute), text(c, R.id.target_info));

		// leaving the wheel without saving keeps the time target
		click(c, R.id.set_target);
		chooser = next(SportTargetActivity.class);
		click(chooser, R.id.target_distance);
		wheel = next(SetSportTargetActivity.class);
		assertEquals(app.getString(R.string.km), text(wheel, R.id.set_unit));
		// the wheel's values (the adapter the height, weight and birthday wheels share) are readable where they lie
		TextView value = (TextView) new GoalTextAdapter(wheel, new ArrayList<String>(Arrays.asList("1.0")), 0, 20, 20).getItem(0, null, null);
		assertTrue(contrast(value.getCurrentTextColor(), behind(wheel.findViewById(R.id.wheelView1))) >= 4.5);
		// Back without saving must leave mode 2 in place.
		click(wheel, R.id.back_btn);
		shadowOf(chooser).receiveResult(wheel.getIntent(), shadowOf(wheel).getResultCode(), null);
		assertEquals(2, BLEUtility.INDOORRUN_MODE);

		click(c, R.id.start);
		runScreen();
		waitFor("start", () -> DeviceStandIns.treadmill.count(CONTROL, 1) == 1);
	}

	@Test
	public void aPlanRunShowsTodaysTaskAndSendsItsProgram() throws Exception {
		String uid = registerAndLogIn();
		// Posts a plan entry dated today for this user, so plan mode has a task today.
		post("https://oldapi.vendor.example/api/plan.php?method=training",
				"pid=1&lid=11&datetime=" + LocalDate.now() + "&l=en&uid=" + uid + "&state=1");
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		IndoorConnectedActivity c = connectFromMain(t);
		click(c, R.id.radio_plan);
		// Choosing the plan sets mode 4 at once, before the task loads.
		assertEquals(4, BLEUtility.INDOORRUN_MODE);
		waitFor("today's task", () -> text(c, R.id.task_name_tv).equals("Week 1, run 1"));
		assertTrue(shown(c, R.id.plan_detail_view));
		assertTrue(text(c, R.id.task_datetime_tv).contains("1/9"));
		assertEquals(3, ((GridView) c.findViewById(R.id.task_datetime_listview)).getNumColumns());

		click(c, R.id.start);
		Intent run = runScreen();
		assertEquals("Week 1, run 1", run.getStringExtra("PLANNAME"));
		assertEquals("5.0,7.0,5.0", ((TraningTaskBean) run.getSerializableExtra("TraningTaskBean")).getV());
		waitFor("program and start", () -> t.count(CONTROL, 1) == 1);
		// Three program packets match the three speeds 5.0, 7.0 and 5.0. The 20 minutes give 20 ×
		// 60 = 1200 s of run time.
		assertEquals(3, t.count(CONTROL, 7));
		assertEquals(20, t.getProgramMinutes());
		assertEquals(1200, BLEUtility.INDOORRUN_TIME_DATA);
	}

	@Test
	public void disconnectDropsTheLink() {
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		IndoorConnectedActivity c = connectFromMain(t);
		assertTrue(t.isLinked());
		click(c, R.id.unconnect);
		assertTrue(c.isFinishing());
		assertFalse(t.isLinked());
		// After the disconnect the state is back to 1, the value freshStart sets.
		assertEquals(1, BaseBleService.mConnectState);
		int polls = t.count(STATUS, -1);
		idle(3000);
		// No STATUS polls are made in the 3 s of looper time after the disconnect.
		assertEquals(polls, t.count(STATUS, -1));
	}

	/** What the machine reports on its status polls refuses the start with its own message. */
	@Test
	public void theMachinesStatusRefusesTheStart() {
		DeviceStandIns.putInRange(true, false, false);
		MachineStandIn t = DeviceStandIns.treadmill;
		IndoorConnectedActivity c = connectFromMain(t);
		// Faults and messages are paired by index: study, fault 4 and safety each refuse the start
		// with their own text.
		Runnable[] faults = { t::study, () -> t.fail(4), t::safety };
		int[] messages = { R.string.prohibition_start, R.string.equipment_erro, R.string.safety_switch_off };
		for (int i = 0; i < faults.length; i++) {
			faults[i].run();
			// Two seconds of looper time let the status polls report the fault before start is
			// tapped.
			idle(2000);
			click(c, R.id.start);
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(app.getString(messages[i]), ((TextView) d.findViewById(R.id.info_text)).getText().toString());
			d.findViewById(R.id.info_confirm_btn).performClick();
			// The fault is cleared and time passes again, so each case starts from a good status.
			t.clearFault();
			idle(2000);
		}
		// No start packet was sent during the three refusals; only the final tap opens the run
		// screen.
		assertEquals(0, t.count(CONTROL, 1));
		click(c, R.id.start);
		runScreen();
	}
}
