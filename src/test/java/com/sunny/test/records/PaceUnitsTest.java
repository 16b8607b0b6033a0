package com.sunny.test.records;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.bean.HistoryItemEntity;
import com.sunny.R;
import com.telrovik.RecordActivity;
import com.telrovik.RecordDataActivity;
import com.utils.SetupUtil;
import com.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PaceUnitsTest extends RecordsTestBase {

	/** Opened at the end of a workout, the pace list ends at the record's own distance, not at the last sample's. */
	@Test
	public void workoutEndPaceUsesTheRecordDistance() {
		HistoryItemEntity run = record("2024-03-05 10:00:00", 0, new int[] { 300, 280, 320 }, 500, 160, 0, 0);
		run.setDistance(3550);
		Utility.FORM_PAGE = 0;
		Utility.RID = 1234;
		Bundle b = new Bundle();
		b.putSerializable("data", run);
		b.putSerializable("listSpeed", new ArrayList<Float>());
		b.putSerializable("listSpeedKM", new ArrayList<Integer>());
		RecordDataActivity d = Robolectric.buildActivity(RecordDataActivity.class,
				new Intent(app, RecordDataActivity.class).putExtras(b)).setup().get();
		d.findViewById(R.id.record_pace).performClick();
		settle();
		assertEquals(Arrays.asList("1 05:00", "2 04:40", "3 05:20", "3.55 05:20"), RecordDetailTest.paceRows(d));
	}

	/** In English units: miles, mph and min/mi on the detail tab, splits per mile, and altitude in feet. */
	@Test
	public void englishUnitsShowMilesAndFeet() throws Exception {
		new SetupUtil(app).setEnglishUnit();
		HistoryItemEntity run = record("2024-03-05 10:00:00", 11, new int[] { 300, 300, 300, 300, 300 }, 0, 0, 140, 125);
		keepLocally(run, false);
		RecordActivity a = openRecords();
		waitFor("the row", () -> rows(a).size() == 1);
		assertEquals("March 2024: 3.11 mi / Mar 05 10:00 3.11", rows(a).get(0));
		clickRow(a, 0);
		RecordDataActivity d = next(RecordDataActivity.class);
		assertEquals("3.11 mi", text(d, R.id.record_detail_distance) + " " + text(d, R.id.record_detail_distance_unit));
		assertEquals("7.46 mph", text(d, R.id.record_detail_average_speed) + " " + text(d, R.id.record_detail_average_speed_unit));
		assertEquals("08:02 min/mi", text(d, R.id.record_detail_average_pace) + " " + text(d, R.id.record_detail_average_pace_unit));
		assertEquals("7.46", text(d, R.id.record_detail_max_speed));
		assertEquals("410.1 ft", text(d, R.id.record_detail_high) + " " + text(d, R.id.record_detail_high_unit));

		d.findViewById(R.id.record_pace).performClick();
		settle();
		assertEquals("mi", text(d, R.id.record_pace_distance));
		assertEquals(Arrays.asList("1 08:02", "2 08:03", "3 08:03", "3.11 08:06"), RecordDetailTest.paceRows(d));
		assertEquals("08:02", text(d, R.id.record_detail_fast_pace));
		assertEquals("08:06", text(d, R.id.record_detail_slow_pace));
	}

	/** Under one unit there is a single split: the whole run, at the average pace. */
	@Test
	public void shortRunHasOneSplit() throws Exception {
		RecordDataActivity d = paceTab(record("2024-03-05 10:00:00", 0, new int[0], 800, 240, 0, 0));
		assertEquals(Arrays.asList("0.80 05:00"), RecordDetailTest.paceRows(d));
		assertEquals("05:00", text(d, R.id.record_detail_fast_pace));
		assertEquals("05:00", text(d, R.id.record_detail_slow_pace));
		assertEquals("05:00", text(d, R.id.record_detail_arv_pace));
	}

	/** A run too short for any split shows its average as both the fastest and the slowest pace. */
	@Test
	public void runWithNoSplitShowsTheAverageAsBothPaces() throws Exception {
		RecordDataActivity d = paceTab(record("2024-03-05 10:00:00", 0, new int[0], 15, 10, 0, 0));
		assertEquals("11:06", text(d, R.id.record_detail_fast_pace));
		assertEquals("11:06", text(d, R.id.record_detail_slow_pace));
	}

	/** The record kept locally, opened from the records list on its pace tab. */
	private RecordDataActivity paceTab(HistoryItemEntity run) throws Exception {
		keepLocally(run, false);
		RecordActivity a = openRecords();
		waitFor("the row", () -> rows(a).size() == 1);
		clickRow(a, 0);
		RecordDataActivity d = next(RecordDataActivity.class);
		d.findViewById(R.id.record_pace).performClick();
		settle();
		return d;
	}
}
