/*
 * Checks the record detail screen opened from the only row of the records list. It covers the
 * values on its detail tab, the split rows and the fastest and slowest paces on its pace tab, the
 * four charts drawn to real pixels, sharing a screenshot, and reading each opened record by its
 * own columns. Helpers turn the pace list and a grid adapter into strings and count the pixels of
 * one line colour in a chart drawn into a bitmap.
 */
package com.sunny.test.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bean.HistoryItemEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.lib.bluetooth.db.Treadmil_db;
import com.sunny.R;
import com.telrovik.RecordActivity;
import com.telrovik.RecordDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordDetailTest extends RecordsTestBase {

	/** A treadmill run: 1 km in 5:00, 4:40, 5:20, then 500 m in 2:40, at 130 bpm and 3 % incline. */
	HistoryItemEntity treadmillRun() {
		return record("2024-03-05 10:00:00", 0, new int[] { 300, 280, 320 }, 500, 160, 130, 3);
	}

	/**
	 * The record is kept only locally and is the list's single row, so row 0 is always the one
	 * opened.
	 */
	RecordDataActivity openDetail(HistoryItemEntity h) {
		keepLocally(h, false);
		RecordActivity a = openRecords();
		waitFor("the row", () -> rows(a).size() == 1);
		clickRow(a, 0);
		return next(RecordDataActivity.class);
	}

	/** Job 5: the detail tab, the pace tab and the charts tab of a record opened from its row. */
	@Test
	public void tabsShowTheRecord() throws Exception {
		RecordDataActivity d = openDetail(treadmillRun());
		assertEquals("03-05-2024 10:00:00", text(d, R.id.indoor_record_path_time));
		// Three kilometre splits plus 500 m give 3.50 km. The time is 300 + 280 + 320 + 160 = 1060
		// s, which is 00:17:40.
		assertEquals("3.50 km", text(d, R.id.record_detail_distance) + " " + text(d, R.id.record_detail_distance_unit));
		assertEquals("00:17:40", text(d, R.id.record_detail_time));
		// 3.5 km over 1060 s is 11.887 km/h, shown as 11.89, and 1060 / 3.5 = 302.9 s per km gives
		// 05:02.
		assertEquals("11.89", text(d, R.id.record_detail_average_speed));
		assertEquals("05:02", text(d, R.id.record_detail_average_pace));
		// The fastest split of 280 s is 3600 / 280 = 12.857 km/h, shown as 12.85, so this value is
		// cut off rather than rounded.
		assertEquals("12.85", text(d, R.id.record_detail_max_speed));
		assertEquals("233", text(d, R.id.record_detail_calories));
		assertEquals("2650", text(d, R.id.record_detail_steps));
		// 2650 steps over 1060 / 60 = 17.67 minutes is 150 steps per minute.
		assertEquals("150", text(d, R.id.record_detail_step_speed));
		assertEquals("3", text(d, R.id.record_detail_high));
		assertEquals("130", text(d, R.id.record_detail_pulse));
		assertEquals("130", text(d, R.id.record_detail_pulse_avg));
		waitFor("the machine's image", () -> ((ImageView) d.findViewById(R.id.record_detail_sporttype_img)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Stand-in Treadmill T1", new Treadmil_db(app).queryObj("1").getName());

		d.findViewById(R.id.record_pace).performClick();
		settle();
		// The last row is the whole distance of 3.50 km; its 500 m in 160 s is 320 s per km, which
		// is 05:20.
		assertEquals(Arrays.asList("1 05:00", "2 04:40", "3 05:20", "3.50 05:20"), paceRows(d));
		assertEquals("04:40", text(d, R.id.record_detail_fast_pace));
		assertEquals("05:20", text(d, R.id.record_detail_slow_pace));
		assertEquals("05:02", text(d, R.id.record_detail_arv_pace));

		d.findViewById(R.id.record_chart).performClick();
		settle();
		layout(d);
		assertTrue(linePixels((LineChart) d.findViewById(R.id.record_pace_chart_speed), Color.rgb(91, 145, 204)) > 50);
		assertTrue(linePixels((LineChart) d.findViewById(R.id.record_pace_chart_steps), Color.rgb(126, 190, 97)) > 50);
		assertTrue(linePixels((LineChart) d.findViewById(R.id.record_pace_chart_incline), Color.rgb(227, 157, 80)) > 50);
		assertTrue(linePixels((LineChart) d.findViewById(R.id.record_pace_chart_pulse), Color.rgb(235, 74, 43)) > 50);
		// The x labels are the quarters of 3.50 km (0.875, 1.75, 2.625, 3.5) written to one
		// decimal.
		assertEquals(Arrays.asList("0.9", "1.8", "2.6", "3.5"), labels((GridView) d.findViewById(R.id.record_chart_speed_x)));
		// the pulse chart has its own axis on the right in the pulse colour, the single-line charts theirs on the left
		LineChart pulse = (LineChart) d.findViewById(R.id.record_pace_chart_pulse);
		// Only the pulse chart uses the right axis; the speed chart below checks the opposite for
		// a single-line chart.
		assertFalse(pulse.getAxisLeft().enabled);
		assertTrue(pulse.getAxisRight().enabled);
		assertEquals(Color.rgb(235, 74, 43), pulse.getAxisRight().textColor);
		LineChart speed = (LineChart) d.findViewById(R.id.record_pace_chart_speed);
		assertTrue(speed.getAxisLeft().enabled);
		assertFalse(speed.getAxisRight().enabled);
	}

	/** Job 6: the screen's picture goes to the share stand-in through the share window, and its outcome is shown. */
	@Test
	public void shareShowsTheOutcome() throws Exception {
		RecordDataActivity d = openDetail(treadmillRun());
		layout(d);
		d.findViewById(R.id.share_linear).performClick();
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		assertTrue(w.isShowing());
		GridView grid = (GridView) w.getContentView().findViewById(R.id.share_grid);
		assertEquals("Wechat", grid.getAdapter().getItem(0));
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor("the outcome", () -> app.getString(R.string.Share_success).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(w.isShowing());
		// A non-empty file at STAT_IMAGE_Path_FILE shows the screen's picture was written before
		// sharing.
		File shot = new File(RecordDataActivity.STAT_IMAGE_Path_FILE);
		assertTrue(shot.length() > 0);
	}

	/** Each record is read by its own columns: an altitude column seen before does not leak into a record without one. */
	@Test
	public void eachRecordIsReadByItsOwnColumns() throws Exception {
		// This newer record carries an incline of 12 and is opened first, so its altitude column
		// is read before the legacy record's.
		keepLocally(record("2024-03-09 10:00:00", 0, new int[] { 300 }, 0, 0, 120, 12), false);
		HistoryItemEntity legacy = record("2024-03-01 10:00:00", 0, new int[] { 300 }, 0, 0, 120, 15);
		// Datatype "0" marks this record as the legacy kind. Although it was built with an incline
		// of 15, it must open with 0.
		legacy.setDatatype("0");
		keepLocally(legacy, false);
		RecordActivity a = openRecords();
		waitFor("two rows", () -> rows(a).size() == 2);
		clickRow(a, 0);
		RecordDataActivity first = next(RecordDataActivity.class);
		assertEquals("12", text(first, R.id.record_detail_high));
		first.finish();
		clickRow(a, 1);
		RecordDataActivity second = next(RecordDataActivity.class);
		// The zero is already in the data the intent carries, not only in the text shown.
		assertEquals(0, ((HistoryItemEntity) second.getIntent().getSerializableExtra("data")).getMaxIncline());
		assertEquals("0", text(second, R.id.record_detail_high));
	}

	static List<String> paceRows(RecordDataActivity d) {
		// The screen is laid out first so the pace list has its adapter and rows to render.
		layout(d);
		ListView l = (ListView) d.findViewById(R.id.record_pace_listview);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows scrolled off
			// screen are read too.
			View v = l.getAdapter().getView(i, null, l);
			r.add(text(v, R.id.pace_position) + " " + text(v, R.id.pace_value).trim());
		}
		return r;
	}

	static List<String> labels(AdapterView<?> grid) {
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Concatenating with "" turns each item into its string form, including "null" for a
			// null item.
			r.add("" + grid.getAdapter().getItem(i));
		}
		return r;
	}

	/** How many pixels of the chart, drawn as the screen shows it, have the line's colour. */
	static int linePixels(LineChart chart, int color) {
		// The chart must be shown and have a width, or there is no bitmap to draw it into.
		assertTrue(chart.getWidth() > 0 && chart.isShown());
		Bitmap b = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(b));
		int n = 0;
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				int p = b.getPixel(x, y);
				// A pixel counts when each channel is within 7 of the line colour, so anti-aliased
				// pixels near the colour count as well.
				if (Math.abs(Color.red(p) - Color.red(color)) < 8 && Math.abs(Color.green(p) - Color.green(color)) < 8
						&& Math.abs(Color.blue(p) - Color.blue(color)) < 8) {
					n++;
				}
			}
		}
		return n;
	}
}
