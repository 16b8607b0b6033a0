package com.sunny.test.plans;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.LevelPlanActivity;
import com.dorlaria.activity.TaskDetailPlanActivity;
import com.dorlaria.activity.TrainingListPlanActivity;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

/** Jobs 1 and 2 of the plans: the catalogue from the side menu, then level, start day, preview and one day's task. */
@RunWith(RobolectricTestRunner.class)
public class ChoosePlanJobsTest extends PlansBase {

	/** No current plan: the menu entry opens the catalogue, each plan with its name and its image from the server. */
	@Test
	public void withoutPlanTheMenuOpensTheCatalogue() {
		ChoosePlanActivity choose = fromMenu(ChoosePlanActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.choose_plan_listview);
		waitFor("plans", () -> list.getAdapter() != null && list.getChildCount() == 3);
		assertEquals("5K Starter", text(list.getChildAt(0), R.id.plan_name_tv));
		assertEquals("Walking Fit", text(list.getChildAt(2), R.id.plan_name_tv));
		assertEquals(View.GONE, choose.findViewById(R.id.plan_no_level_linear).getVisibility());
		ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.plan_image_iv);
		// The image loads after its row. The wait polls until the drawable holds a bitmap 72 px
		// high.
		waitFor("plan image", () -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 72);
	}

	/** Plan -> level -> start day -> preview with its header and month groups -> one day's task. */
	@Test
	public void choosingALevelAndADayShowsThePreview() {
		Activity[] screens = toPreview(0, 0);
		LevelPlanActivity level = (LevelPlanActivity) screens[1];
		ListView levels = (ListView) level.findViewById(R.id.choose_plan_listview);
		assertEquals("5K Beginner", text(levels.getChildAt(0), R.id.plan_level_name));
		assertEquals("Walk and jog three days a week", text(levels.getChildAt(0), R.id.plan_level_junior_time));
		ListView days = (ListView) screens[2].findViewById(R.id.start_time_listview);
		LocalDate today = LocalDate.now();
		// The start-day list offers seven days from today. Item 0 reads as the ISO date, a space
		// and the full weekday name in the default locale. The first ten characters of item 6 are
		// the date six days on.
		assertEquals(7, days.getAdapter().getCount());
		assertEquals(today + " " + today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.getDefault()),
				days.getAdapter().getItem(0));
		assertEquals(today.plusDays(6).toString(), days.getAdapter().getItem(6).toString().substring(0, 10));

		TrainingListPlanActivity preview = (TrainingListPlanActivity) screens[3];
		ListView tasks = (ListView) preview.findViewById(R.id.listview);
		assertEquals(9, tasks.getAdapter().getCount());
		// 5K Beginner: 3 weeks of runs on days 0, 2 and 4 of each week, 20, 25 and 30 minutes
		assertEquals("5K Beginner", text(preview, R.id.plan_name_tv));
		// The last of the nine runs is task 8, at 7*(8/3) + 2*(8%3) = 14 + 4 = 18 days after the
		// start. So the plan is expected to end 18 days from today.
		assertEquals("Expected end: " + today.plusDays(18), text(preview, R.id.plan_estimated_time_tv));
		assertEquals("9", text(preview, R.id.plan_training_days_tv));
		assertEquals("23.4", text(preview, R.id.plan_training_distance_tv));
		assertEquals("km", text(preview, R.id.plan_distance_unit_tv));
		// 225 minutes is three weeks of 20 + 25 + 30.
		assertEquals("225", text(preview, R.id.plan_training_time_tv));
		for (int i = 0; i < 9; i++) {
			// Task i falls 7*(i/3) + 2*(i%3) days after the start. For example, i = 4 gives 7 + 2
			// = 9.
			LocalDate t = today.plusDays(7 * (i / 3) + 2 * (i % 3));
			View row = tasks.getAdapter().getView(i, null, tasks);
			// A row shows its month header only when it is row 0 or its month differs from the
			// previous task's month. The previous task's date is recomputed with the same formula
			// for i - 1.
			boolean newMonth = i == 0 || t.getMonthValue() != today.plusDays(7 * ((i - 1) / 3) + 2 * ((i - 1) % 3)).getMonthValue();
			assertEquals("month header of row " + i, newMonth ? View.VISIBLE : View.GONE, row.findViewById(R.id.title_tv).getVisibility());
			assertEquals(String.format("%02d", t.getDayOfMonth()), text(row, R.id.date_tv));
			// Weeks are numbered i/3 + 1 and runs i + 1, so row 4 reads "Week 2, run 5".
			assertEquals("Week " + (i / 3 + 1) + ", run " + (i + 1), text(row, R.id.description_tv));
		}

		// Position 4 is the fifth run, nine days from today. As the second run of its week (4 % 3
		// = 1), it lasts 25 minutes.
		tasks.performItemClick(null, 4, 4);
		TaskDetailPlanActivity task = next(TaskDetailPlanActivity.class);
		assertEquals("Week 2, run 5", text(task, R.id.task_name_tv));
		assertEquals(today.plusDays(9).toString(), text(task, R.id.task_date_tv));
		assertEquals(day(5, 9), text(task, R.id.task_datetime_tv));
		assertEquals("25 min in steps of 5.5,7.5,5.5 km/h", text(task, R.id.task_description_tv));
		GridView bars = (GridView) task.findViewById(R.id.task_datetime_listview);
		assertEquals(3, bars.getAdapter().getCount());
		assertEquals(150, bars.getAdapter().getItem(1));
	}
}
