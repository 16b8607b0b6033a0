package com.sunny.test.records;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.bean.HistoryItemEntity;
import com.sunny.R;
import com.main.MainActivity;
import com.me.activity.SplashActivity;
import com.sunny.test.Screens;
import com.telrovik.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryListTest extends RecordsTestBase {

	/** Job 1: with nothing kept locally the list is filled from the server, newest first, grouped by month with each month's distance. */
	@Test
	public void emptyListIsFilledFromTheServerByMonth() throws Exception {
		// The three are saved out of date order, yet the rows must come out newest first. Each
		// array entry counts as one kilometre, as the expected rows show: March is 5.00 + 3.00 =
		// 8.00 km and February 2.00 km.
		saveAtServer(record("2024-02-11 07:15:00", 0, new int[] { 300, 310 }, 0, 0, 0, 0));
		saveAtServer(record("2024-03-20 18:30:00", 2, new int[] { 200, 200, 200, 200, 200 }, 0, 0, 0, 0));
		saveAtServer(record("2024-03-05 10:00:00", 0, new int[] { 300, 300, 300 }, 0, 0, 0, 0));
		RecordActivity a = openRecords();
		waitFor("three rows", () -> rows(a).size() == 3);
		assertEquals(Arrays.asList("March 2024: 8.00 km / Mar 20 18:30 5.00", "Mar 05 10:00 3.00",
				"February 2024: 2.00 km / Feb 11 07:15 2.00"), rows(a));
		// Three local rids show that the download also wrote every record into the table, not only
		// into the list.
		assertEquals(3, localRids().size());
		assertEquals(View.GONE, a.findViewById(R.id.nohistoryView).getVisibility());
	}

	/** The download may write the table before the screen's own type broadcast reloads it: each row is still listed once. */
	@Test
	public void aDownloadDoneBeforeTheReloadListsEachRowOnce() throws Exception {
		saveAtServer(record("2024-02-11 07:15:00", 0, new int[] { 300, 310 }, 0, 0, 0, 0));
		saveAtServer(record("2024-03-20 18:30:00", 2, new int[] { 200, 200, 200, 200, 200 }, 0, 0, 0, 0));
		saveAtServer(record("2024-03-05 10:00:00", 0, new int[] { 300, 300, 300 }, 0, 0, 0, 0));
		// Starts from the splash screen and idles two seconds so it can hand over to MainActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		main = next(MainActivity.class);
		main.findViewById(R.id.main_myrecords).performClick();
		waitFor("records", () -> Screens.startedNext(app, RecordActivity.class));
		// Only create() runs here; start, resume and visible wait until the table is filled, so
		// the download lands before the screen's reload.
		ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class, shadowOf(app).getNextStartedActivity()).create();
		// the download runs while the screen's own broadcast still waits on the main thread
		long end = System.currentTimeMillis() + 30000;
		// The loop uses plain sleeps and never idles the main looper, so main-thread work queued
		// by create() stays pending while the table fills. It ends after 30 s even if the three
		// rows never arrive.
		while (localRids().size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Gives the background work a further 300 ms after the third row appears before the screen
		// starts.
		Thread.sleep(300);
		c.start().resume().visible();
		settle();
		// Three rows and not six means the reload and the download together still list each record
		// once.
		assertEquals(3, rows(c.get()).size());
	}

	/** Job 2: the popup filters the list by machine (month totals too), and the next visit keeps the choice. */
	@Test
	public void filterByMachineIsKept() throws Exception {
		keepLocally(record("2024-03-05 10:00:00", 0, new int[] { 300, 300, 300 }, 0, 0, 0, 0), false);
		keepLocally(record("2024-03-20 18:30:00", 2, new int[] { 200, 200, 200, 200, 200 }, 0, 0, 0, 0), false);
		keepLocally(record("2024-02-11 07:15:00", 0, new int[] { 300, 310 }, 0, 0, 0, 0), false);
		RecordActivity a = openRecords();
		waitFor("three rows", () -> rows(a).size() == 3);
		// With the rank_jianshenche choice only the type-2 record remains, and its month total
		// drops from 8.00 to 5.00 km.
		filter(a, R.id.rank_jianshenche);
		waitFor("bike rows", () -> rows(a).size() == 1);
		assertEquals(Collections.singletonList("March 2024: 5.00 km / Mar 20 18:30 5.00"), rows(a));
		assertEquals(R.drawable.jianshenche_hei_0, shown(a.findViewById(R.id.record_type_img)));
		// The rank_paobuji choice keeps the two type-0 records, and March's total becomes 3.00 km.
		filter(a, R.id.rank_paobuji);
		waitFor("treadmill rows", () -> rows(a).size() == 2);
		assertEquals(Arrays.asList("March 2024: 3.00 km / Mar 05 10:00 3.00", "February 2024: 2.00 km / Feb 11 07:15 2.00"),
				rows(a));

		a.finish();
		// The reopened screen must come up already filtered by the last choice, without a new tap.
		RecordActivity b = reopenRecords();
		waitFor("treadmill rows again", () -> rows(b).size() == 2);
		assertEquals(Arrays.asList("March 2024: 3.00 km / Mar 05 10:00 3.00", "February 2024: 2.00 km / Feb 11 07:15 2.00"),
				rows(b));
		assertEquals(R.drawable.paobuji_hei_0, shown(b.findViewById(R.id.record_type_img)));
		b.findViewById(R.id.record_choise_sport_type).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		// In the popup the kept choice shows the paobuji_hei drawable, while the rank_quanbu entry
		// shows all_hui.
		assertEquals(R.drawable.paobuji_hei, shown(popup.findViewById(R.id.rank_paobuji)));
		assertEquals(R.drawable.all_hui, shown(popup.findViewById(R.id.rank_quanbu)));
	}

	/** Job 3: a row slid left shows its delete part; confirmed, the record leaves the server, the list and the table. */
	@Test
	public void swipedRecordIsDeletedEverywhere() throws Exception {
		HistoryItemEntity older = record("2024-03-05 10:00:00", 0, new int[] { 300, 300 }, 0, 0, 0, 0);
		HistoryItemEntity newer = record("2024-03-09 08:00:00", 0, new int[] { 300 }, 0, 0, 0, 0);
		saveAtServer(older);
		saveAtServer(newer);
		keepLocally(older, false);
		keepLocally(newer, false);
		RecordActivity a = openRecords();
		waitFor("two rows", () -> rows(a).size() == 2);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Child 0 is the newer record of 03-09, since rows are listed newest first.
		View row = list.getChildAt(0);
		swipeLeft(list, row);
		// The slid row must rest at 80 dp in pixels, within one pixel.
		assertEquals(a.getResources().getDisplayMetrics().density * 80, row.getScrollX(), 1);
		row.findViewById(R.id.item_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm_btn).performClick();
		waitFor("one row", () -> rows(a).size() == 1);
		assertEquals(Collections.singletonList("March 2024: 2.00 km / Mar 05 10:00 2.00"), rows(a));
		// Only the older rid is left at the server and in the table, so the delete reached both.
		assertEquals(Collections.singletonList(older.getRid()), serverRids());
		assertEquals(Collections.singletonList(older.getRid()), localRids());
		assertEquals(a.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
	}

	/** A delete leaves the chosen filter as it was (the list, the popup and what later downloads show). */
	@Test
	public void deleteKeepsTheFilter() throws Exception {
		HistoryItemEntity bike = record("2024-03-20 18:30:00", 2, new int[] { 200, 200 }, 0, 0, 0, 0);
		HistoryItemEntity bike2 = record("2024-03-22 18:30:00", 2, new int[] { 200 }, 0, 0, 0, 0);
		saveAtServer(bike);
		saveAtServer(bike2);
		keepLocally(bike, false);
		keepLocally(bike2, false);
		// This type-0 record is kept only locally; the filter must keep it out of the bike rows.
		keepLocally(record("2024-03-05 10:00:00", 0, new int[] { 300 }, 0, 0, 0, 0), false);
		RecordActivity a = openRecords();
		filter(a, R.id.rank_jianshenche);
		waitFor("bike rows", () -> rows(a).size() == 2);
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Row 0 is bike2 (03-22), the newest bike record; its delete part is clicked directly,
		// with no swipe first.
		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.update_confirm_btn).performClick();
		waitFor("one bike row", () -> rows(a).size() == 1);
		assertEquals(Collections.singletonList("March 2024: 2.00 km / Mar 20 18:30 2.00"), rows(a));
		// The static showType still holds 2, the type of the chosen filter, after the list
		// reloads.
		assertEquals(2, RecordActivity.showType);
		a.findViewById(R.id.record_choise_sport_type).performClick();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(R.drawable.jianshenche_hei, shown(popup.findViewById(R.id.rank_jianshenche)));
	}
}
