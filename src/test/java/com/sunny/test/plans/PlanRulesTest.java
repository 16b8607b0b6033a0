package com.sunny.test.plans;

import static com.sunny.test.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.DetailPlanActivity;
import com.dorlaria.activity.LevelPlanActivity;
import com.dorlaria.activity.TrainingListPlanActivity;
import com.sunny.R;
import com.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;

/** The rules the plan jobs rest on: plan weeks, completion share, the action button, no-plan and unauthorized replies. */
@RunWith(RobolectricTestRunner.class)
public class PlanRulesTest extends PlansBase {

	/**
	 * A plan that starts in a later week and runs across a year end (three weeks from the last ISO week
	 * of next year) opens on its first day; swipes reach each of its three weeks and no further, and
	 * "Back to today" returns to its first week.
	 */
	@Test
	public void aPlanAcrossTheYearEndHasItsWeeks() throws Exception {
		LocalDate start = LocalDate.of(LocalDate.now().getYear() + 1, 12, 28).with(DayOfWeek.WEDNESDAY);
		startAtServer("1", "11", start);
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		View calendar = detail.findViewById(R.id.week_calendar);
		assertEquals(day(1, 9), text(detail, R.id.task_datetime_tv));
		assertEquals("Not started yet", text(detail, R.id.plan_begin_implement_tv));
		showDay(calendar, start, start.plusWeeks(1));
		assertEquals(day(4, 9), text(detail, R.id.task_datetime_tv));
		showDay(calendar, start.plusWeeks(1), start.plusWeeks(2));
		assertEquals(day(7, 9), text(detail, R.id.task_datetime_tv));
		swipe(calendar, true);
		showDay(calendar, start.plusWeeks(2), start.plusWeeks(1));
		assertEquals("no fourth week", day(4, 9), text(detail, R.id.task_datetime_tv));
		showDay(calendar, start.plusWeeks(1), start);
		assertEquals(day(1, 9), text(detail, R.id.task_datetime_tv));
		swipe(calendar, false);
		showDay(calendar, start, start.plusWeeks(1));
		assertEquals("no week before", day(4, 9), text(detail, R.id.task_datetime_tv));
		// a rest day's "Back to today" goes back to the first day's week
		showDay(calendar, start.plusWeeks(1), start.plusWeeks(1).plusDays(1));
		assertEquals("Back to today", text(detail, R.id.plan_begin_implement_tv));
		detail.findViewById(R.id.plan_begin_implement_tv).performClick();
		assertEquals(day(1, 9), text(detail, R.id.task_datetime_tv));
		showDay(calendar, start, start.plusWeeks(1));
		assertEquals(day(4, 9), text(detail, R.id.task_datetime_tv));
	}

	/** Completion share: today's place among the tasks, counting today once it is done; a whole number drops ".0". */
	@Test
	public void completionCountsTodayOnceDone() throws Exception {
		// 10K Fast: 12 runs, on days 0, 2, 3 and 5 of each week; today is the third
		startAtServer("2", "22", LocalDate.now().minusDays(3));
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		assertEquals("16.7%", text(detail, R.id.plan_complete_degree_tv));
		assertEquals(16, ((ProgressBar) detail.findViewById(R.id.plan_progressbar)).getProgress());
		post(PLAN + "finish", "datetime=" + LocalDate.now() + "&l=cn&uid=" + uid);
		detail = fromMenu(DetailPlanActivity.class);
		assertEquals("25%", text(detail, R.id.plan_complete_degree_tv));
		assertEquals(25, ((ProgressBar) detail.findViewById(R.id.plan_progressbar)).getProgress());
	}

	/**
	 * The action button does what the selected day shows: "Completed" and "Not started yet" start
	 * nothing, whatever day was selected before; "Go training" without Bluetooth LE tells so on the plan screen.
	 */
	@Test
	public void theActionButtonFollowsTheSelectedDay() throws Exception {
		LocalDate today = LocalDate.now();
		startAtServer("1", "11", today.minusDays(2));
		post(PLAN + "finish", "datetime=" + today + "&l=cn&uid=" + uid);
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		View calendar = detail.findViewById(R.id.week_calendar);
		View button = detail.findViewById(R.id.plan_begin_implement_tv);
		showDay(calendar, today, today.minusDays(2));
		assertEquals("Go training", text(detail, R.id.plan_begin_implement_tv));
		showDay(calendar, today.minusDays(2), today);
		assertEquals("Completed", text(detail, R.id.plan_begin_implement_tv));
		int dialogs = ShadowDialog.getShownDialogs().size();
		button.performClick();
		assertFalse(detail.isFinishing());
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		Utility.isSupportedBLE = false;
		showDay(calendar, today, today.minusDays(2));
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(detail, ((ContextWrapper) dialog.getContext()).getBaseContext());
		dialog.dismiss();

		// a plan not started yet: a rest day ("Back to today"), then a run day
		LocalDate start = today.plusWeeks(2);
		startAtServer("1", "11", start);
		detail = fromMenu(DetailPlanActivity.class);
		calendar = detail.findViewById(R.id.week_calendar);
		showDay(calendar, start, start.plusDays(1));
		assertEquals("Back to today", text(detail, R.id.plan_begin_implement_tv));
		showDay(calendar, start.plusDays(1), start.plusDays(2));
		assertEquals("Not started yet", text(detail, R.id.plan_begin_implement_tv));
		detail.findViewById(R.id.plan_begin_implement_tv).performClick();
		assertEquals(day(2, 9), text(detail, R.id.task_datetime_tv));
	}

	/** An empty catalogue, a plan without levels and a start day the server cannot read each have their answer. */
	@Test
	public void noPlanRepliesShowTheirView() throws Exception {
		try {
			catalogue("plan", "plan");
			ChoosePlanActivity choose = fromMenu(ChoosePlanActivity.class);
			waitFor("no-plan view", () -> choose.findViewById(R.id.plan_no_level_linear).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, choose.findViewById(R.id.choose_plan_listview).getVisibility());
		} finally {
			catalogue("plan", null);
		}

		Intent intent = new Intent(app, LevelPlanActivity.class).putExtra("choose_plan_id", "9");
		LevelPlanActivity level = Robolectric.buildActivity(LevelPlanActivity.class, intent).setup().get();
		waitFor("no-level view", () -> level.findViewById(R.id.plan_no_level_linear).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, level.findViewById(R.id.choose_plan_listview).getVisibility());

		TrainingListPlanActivity preview = preview("when I feel like it");
		waitFor("no ongoing plan", preview::isFinishing);
		assertEquals(3, shadowOf(preview).getResultCode());
		assertEquals("No plan in progress", ShadowToast.getTextOfLatestToast());
	}

	/** A login the server does not know: the preview and the start are refused as unauthorized, the screen stays. */
	@Test
	public void anUnknownUserIsUnauthorized() throws Exception {
		saveLogin("99999999", "ghost@test.example");
		TrainingListPlanActivity preview = preview(LocalDate.now() + " Monday");
		waitFor("refusal", () -> "Unauthorized user".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		preview.findViewById(R.id.plan_begin_implement_tv).performClick();
		waitFor("refusal", () -> "Unauthorized user".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(preview.isFinishing());
		assertNull(((ListView) preview.findViewById(R.id.listview)).getAdapter());
		assertNull(shadowOf(app).peekNextStartedActivity());
	}

	/** The preview of 5K Beginner as StartTimePlanActivity opens it, with this start day. */
	TrainingListPlanActivity preview(String day) {
		Intent intent = new Intent(app, TrainingListPlanActivity.class).putExtra("choose_plan_id", "1")
				.putExtra("choose_level_plan_id", "11").putExtra("selecte_data_plan", day);
		return Robolectric.buildActivity(TrainingListPlanActivity.class, intent).setup().get();
	}
}
