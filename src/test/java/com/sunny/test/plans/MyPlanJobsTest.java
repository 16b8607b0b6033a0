package com.sunny.test.plans;

import static com.sunny.test.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.DetailPlanActivity;
import com.dorlaria.activity.OverViewPlanActivity;
import com.dorlaria.asynctask.SubmitStateAsyncTask;
import com.dorlaria.bean.TraningTaskBean;
import com.sunny.R;
import com.utils.NetConnect;
import com.utils.SetupUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs 3 to 6 of the plans: start a plan, follow it day by day, its "more" menu, and a finished day. */
@RunWith(RobolectricTestRunner.class)
public class MyPlanJobsTest extends PlansBase {
	/**
	 * Button and calendar-dot colours as ARGB ints. The assertions compare ColorDrawable and Paint
	 * colours with these exactly, alpha included.
	 */
	static final int RED = 0xffe90111, ORANGE = 0xffff9800, GREEN = 0xff4caf50, GREY = 0xff999999;

	/** Start: the stand-in keeps the plan, its detail opens, and the choice screens close down their result chain. */
	@Test
	public void startingThePlanOpensItsDetail() throws Exception {
		// Plan 0, level 0 is the 5K Beginner preview, whose begin button starts the plan.
		Activity[] s = toPreview(0, 0);
		s[3].findViewById(R.id.plan_begin_implement_tv).performClick();
		DetailPlanActivity detail = nextFor(s[3], DetailPlanActivity.class, 4);
		JSONObject plan = serverPlan();
		assertEquals(plan.getString("id"), detail.getIntent().getStringExtra("plan_pid"));
		assertNotEquals("0", plan.getString("id"));
		// The screens are unwound from the top down. Only after the last hand-back must the first
		// screen be finishing with result 1000.
		giveBack(s[3], s[2], 3, 3);
		giveBack(s[2], s[1], 2, 2);
		giveBack(s[1], s[0], 1, 1);
		assertTrue(s[0].isFinishing());
		assertEquals(1000, shadowOf(s[0]).getResultCode());

		assertEquals("5K Beginner", text(detail, R.id.plan_name_title_tv));
		assertEquals("Week 1, run 1", text(detail, R.id.task_name_tv));
		assertEquals(day(1, 9), text(detail, R.id.task_datetime_tv));
		assertEquals("Go training", text(detail, R.id.plan_begin_implement_tv));
	}

	/**
	 * A current plan (started two days ago, its first run done): the entry opens its detail on today,
	 * with the completion share, each task's state on the calendar, each day's task and button, and
	 * weeks to swipe through within the plan.
	 */
	@Test
	public void withAPlanTheMenuOpensItsDetail() throws Exception {
		// The plan started two days ago, and its first run (on the start day) is reported
		// finished. One of nine tasks done gives 11.1%, with the bar at 11.
		LocalDate today = LocalDate.now(), start = today.minusDays(2);
		startAtServer("1", "11", start);
		post(PLAN + "finish", "datetime=" + start + "&l=cn&uid=" + uid);
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		assertEquals(serverPlan().getString("id"), detail.getIntent().getStringExtra("plan_pid"));

		assertEquals("11.1%", text(detail, R.id.plan_complete_degree_tv));
		assertEquals(11, ((ProgressBar) detail.findViewById(R.id.plan_progressbar)).getProgress());
		// Today is the start plus 2 days, which is task 1's day (7*0 + 2*1). So the detail opens
		// on run 2.
		assertEquals("Week 1, run 2", text(detail, R.id.task_name_tv));
		assertEquals(day(2, 9), text(detail, R.id.task_datetime_tv));
		assertButton(detail, "Go training", RED);

		View calendar = detail.findViewById(R.id.week_calendar);
		List<LocalDate> tasks = new ArrayList<LocalDate>();
		for (int i = 0; i < 9; i++) {
			tasks.add(start.plusDays(7 * (i / 3) + 2 * (i % 3)));
		}
		Map<Integer, Integer> dots = new HashMap<Integer, Integer>();
		// The calendar is drawn into a recording canvas. Each circle in the bottom 30% of the view
		// counts as a day's dot. Its column, x * 7 / width with 0 for Monday, is mapped to its
		// paint colour.
		calendar.draw(new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (cy > calendar.getHeight() * 0.7f) {
					dots.put((int) (cx * 7 / calendar.getWidth()), paint.getColor());
				}
			}
		});
		// Only tasks in today's week (same Monday) have dots. The start day's dot is green, later
		// days are grey and the rest orange. Each checked dot is removed, so any entries left over
		// are dots on rest days.
		for (LocalDate t : tasks) {
			if (t.with(DayOfWeek.MONDAY).equals(today.with(DayOfWeek.MONDAY))) {
				assertEquals("dot of " + t, t.equals(start) ? GREEN : t.isAfter(today) ? GREY : ORANGE, (int) dots.remove(t.getDayOfWeek().getValue() - 1));
			}
		}
		assertTrue("dots on rest days " + dots, dots.isEmpty());

		// Picking the start day shows run 1 as completed in grey.
		showDay(calendar, today, start);
		assertEquals(day(1, 9), text(detail, R.id.task_datetime_tv));
		assertButton(detail, "Completed", 0xffdcdcdc);
		// Tomorrow is start + 3, which has no task. The day row is hidden and the button offers a
		// way back to today; tapping it returns to run 2.
		showDay(calendar, start, today.plusDays(1));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.which_day_linear).getVisibility());
		assertButton(detail, "Back to today", RED);
		detail.findViewById(R.id.plan_begin_implement_tv).performClick();
		assertEquals(day(2, 9), text(detail, R.id.task_datetime_tv));

		// next weeks until the plan's last one, then no further
		long weeks = ChronoUnit.WEEKS.between(today.with(DayOfWeek.MONDAY), tasks.get(8).with(DayOfWeek.MONDAY));
		LocalDate shown = today;
		for (int w = 1; w <= weeks + 1; w++) {
			swipe(calendar, true);
			LocalDate monday = today.with(DayOfWeek.MONDAY).plusWeeks(Math.min(w, weeks));
			// Scanning from the last task down leaves shown at the earliest task on or after that
			// Monday, the first task of the week on screen.
			for (int i = 8; i >= 0; i--) {
				if (!tasks.get(i).isBefore(monday)) {
					shown = tasks.get(i);
				}
			}
			showDay(calendar, shown, shown);
			assertEquals("week " + w, day(tasks.indexOf(shown) + 1, 9), text(detail, R.id.task_datetime_tv));
		}
	}

	/** "More" -> overview: the plan's header and its days from the local tables (here in miles). */
	@Test
	public void theOverviewListsThePlan() throws Exception {
		startAtServer("1", "11", LocalDate.now());
		// With English units set, the 23.4 km shows as 23.4 / 1.6093 miles with two decimals and a
		// trailing space, unit "mi".
		new SetupUtil(app).setEnglishUnit();
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		more(detail, R.id.myplay_detail_list);
		OverViewPlanActivity overview = next(OverViewPlanActivity.class);
		assertEquals("5K Beginner", text(overview, R.id.plan_name_tv));
		assertEquals("Expected end: " + LocalDate.now().plusDays(18), text(overview, R.id.plan_estimated_time_tv));
		assertEquals(String.format("%.2f ", 23.4f / 1.6093), text(overview, R.id.plan_training_distance_tv));
		assertEquals("mi", text(overview, R.id.plan_distance_unit_tv));
		assertEquals("225", text(overview, R.id.plan_training_time_tv));
		assertEquals(9, ((ListView) overview.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** "More" -> replace: the old plan is revoked, the new choice becomes the current plan and the old detail closes. */
	@Test
	public void replacingThePlanRevokesTheOldOne() throws Exception {
		String old = startAtServer("1", "11", LocalDate.now()).getString("id");
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		more(detail, R.id.myplay_detail_update);
		ChoosePlanActivity choose = nextFor(detail, ChoosePlanActivity.class, 1000);
		Activity[] s = toPreview(choose, 1, 0);
		s[3].findViewById(R.id.plan_begin_implement_tv).performClick();
		DetailPlanActivity next = nextFor(s[3], DetailPlanActivity.class, 4);
		JSONObject plan = serverPlan();
		assertEquals("10K Steady", plan.getString("level"));
		assertEquals(plan.getString("id"), next.getIntent().getStringExtra("plan_pid"));
		assertNotEquals(old, plan.getString("id"));
		assertNull(new PlanDetailInfo_db(app).getPlanDetailInfoBean(uid, old));
		assertTrue(new PlanDetailList_db(app).select(uid, old).isEmpty());
		giveBack(s[3], s[2], 3, 3);
		giveBack(s[2], s[1], 2, 2);
		giveBack(s[1], choose, 1, 1);
		// The chain is handed back down to the detail with result 1000. Only then must the old
		// detail be finishing, with the new detail showing the new plan.
		giveBack(choose, detail, 1000, 1000);
		assertTrue(detail.isFinishing());
		assertEquals("10K Steady", text(next, R.id.plan_name_title_tv));
	}

	/** "More" -> abandon -> confirm: revoked at the stand-in, the local rows gone, back to the caller. */
	@Test
	public void abandoningThePlanRevokesIt() throws Exception {
		String pid = startAtServer("1", "11", LocalDate.now()).getString("id");
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		more(detail, R.id.myplay_detail_abandon);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.abandon_myplan_confrim_btn).performClick();
		waitFor("abandoned", detail::isFinishing);
		assertEquals(4, shadowOf(detail).getResultCode());
		assertEquals("The plan was abandoned", ShadowToast.getTextOfLatestToast());
		assertEquals(1000, serverPlan().getInt("code"));
		assertNull(new PlanDetailInfo_db(app).getPlanDetailInfoBean(uid, pid));
		assertTrue(new PlanDetailList_db(app).select(uid, pid).isEmpty());
	}

	/** A finished day reported (plan.php finish): done at the stand-in and in the local table, and shown so. */
	@Test
	public void aFinishedDayIsReported() throws Exception {
		String pid = startAtServer("1", "11", LocalDate.now()).getString("id");
		DetailPlanActivity detail = fromMenu(DetailPlanActivity.class);
		String today = LocalDate.now().toString();
		List<Integer> got = new ArrayList<Integer>();
		// A handler on the main looper records each message's what. The first reply from the task
		// must be 1008.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				got.add(msg.what);
			}
		};
		new SubmitStateAsyncTask(detail, new NetConnect(app), handler, today, pid).execute();
		waitFor("reply", () -> !got.isEmpty());
		assertEquals(1008, (int) got.get(0));
		TraningTaskBean task = new PlanDetailList_db(app).getTraningTaskBean(uid, pid, today);
		assertEquals("1", task.getState());
		JSONArray tasks = serverPlan().getJSONArray("task");
		assertEquals("1", tasks.getJSONObject(0).getString("state"));
		assertFalse(tasks.getJSONObject(1).has("state"));

		// Opening the detail again reads the new state: the button shows Completed, and one of
		// nine tasks gives 11.1%.
		DetailPlanActivity again = fromMenu(DetailPlanActivity.class);
		assertButton(again, "Completed", 0xffdcdcdc);
		assertEquals("11.1%", text(again, R.id.plan_complete_degree_tv));
	}

	/**
	 * Checks the begin button's text, that it is visible, and that its background is a
	 * ColorDrawable of exactly this colour. Any other background type fails the cast.
	 */
	static void assertButton(Activity detail, String text, int colour) {
		View button = detail.findViewById(R.id.plan_begin_implement_tv);
		assertEquals(text, text(detail, R.id.plan_begin_implement_tv));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(colour, ((ColorDrawable) button.getBackground()).getColor());
	}

	/** Taps "more" and the popup's button. */
	void more(DetailPlanActivity detail, int button) {
		// The popup is found through the application's shadow as the latest PopupWindow. Idling
		// the main looper lets the click's follow-up, such as a new screen or dialog, run before
		// the caller checks it.
		detail.findViewById(R.id.more_linear).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
