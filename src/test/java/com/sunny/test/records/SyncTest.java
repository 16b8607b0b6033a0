/*
 * Seeds records on the server (saveAtServer) and in the local history table (keepLocally), then
 * pulls to refresh and compares the local rids, the shown rows and the server's records. One test
 * covers uploading a pending record and following deletes and additions made at the server. The
 * other checks that ids are compared whole.
 */
package com.sunny.test.records;

import static com.sunny.test.Backend.enc;
import static com.sunny.test.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;

import com.bean.HistoryItemEntity;
import com.sunny.R;
import com.telrovik.RecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SyncTest extends RecordsTestBase {

	/** Job 4: a record kept offline is uploaded, one deleted on another device leaves, one added there arrives. */
	@Test
	public void pullToRefreshUploadsAndFollowsTheServer() throws Exception {
		// Each 300 s km split adds 1000 m, so kept, gone, added and offline are 1, 2, 3 and 4 km;
		// the month total later reads 8.00 because gone leaves and 4 + 3 + 1 stay.
		HistoryItemEntity kept = record("2024-03-01 07:00:00", 0, new int[] { 300 }, 0, 0, 0, 0);
		HistoryItemEntity gone = record("2024-03-02 07:00:00", 0, new int[] { 300, 300 }, 0, 0, 0, 0);
		HistoryItemEntity added = record("2024-03-03 07:00:00", 2, new int[] { 200, 200, 200 }, 0, 0, 0, 0);
		HistoryItemEntity offline = record("2024-03-04 07:00:00", 0, new int[] { 300, 300, 300, 300 }, 0, 0, 0, 0);
		saveAtServer(kept);
		saveAtServer(gone);
		saveAtServer(added);
		keepLocally(kept, false);
		keepLocally(gone, false);
		// Deleting gone at the server after keeping it locally leaves a local row the sync has to
		// drop.
		post(API + "record.php?method=delete", "uid=" + uid + "&username=" + enc(user) + "&rid=" + gone.getRid());
		// Rid "0" kept as pending is the not-yet-uploaded record; its mapid and refid are read
		// back from the server afterwards.
		offline.setRid("0");
		offline.setMapid(3);
		offline.setRefid(5);
		keepLocally(offline, true);

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network the screen opens on the local table alone: three rows, with the
		// pending "0" first as the newest date.
		shadowOf(cm).setActiveNetworkInfo(null);
		RecordActivity a = openRecords();
		waitFor("three rows", () -> rows(a).size() == 3);
		settle();
		assertEquals(Arrays.asList("0", gone.getRid(), kept.getRid()), localRids());

		shadowOf(cm).setActiveNetworkInfo(net);
		pullToRefresh(a);
		waitFor("the server's records", () -> localRids().size() == 3 && !localRids().contains("0")
				&& rows(a).size() == 3 && !((SwipeRefreshLayout) a.findViewById(R.id.fragment_history_swiperefresh)).isRefreshing());
		// The server assigns the uploaded rid, so it is read back rather than known beforehand.
		String uploaded = localRids().get(0);
		assertEquals(Arrays.asList(uploaded, added.getRid(), kept.getRid()), localRids());
		assertEquals(Arrays.asList("March 2024: 8.00 km / Mar 04 07:00 4.00", "Mar 03 07:00 3.00", "Mar 01 07:00 1.00"), rows(a));
		JSONObject up = serverRecord(uploaded);
		assertEquals("2024-03-04 07:00:00", up.getString("datetime"));
		assertEquals("3", up.getString("mapid"));
		assertEquals("5", up.getString("refid"));
		assertFalse(serverRids().contains(gone.getRid()));
	}

	/** Record ids are matched whole: an id inside a longer one neither keeps a stale row nor hides a new record, and only the stale rows leave the list. */
	@Test
	public void syncMatchesWholeRecordIds() throws Exception {
		HistoryItemEntity mine = record("2024-03-09 07:00:00", 0, new int[] { 300 }, 0, 0, 0, 0);
		saveAtServer(mine);
		keepLocally(mine, false);
		// The stale rid is the first three characters of mine's rid, which needs at least three;
		// matching by substring would wrongly keep it.
		keepLocally(stale(mine.getRid().substring(0, 3), "2024-03-01 07:00:00"), false);
		RecordActivity a = openRecords();
		waitFor("two rows", () -> rows(a).size() == 2);
		pullToRefresh(a);
		waitFor("the stale row gone", () -> rows(a).size() == 1);
		assertEquals(Arrays.asList("March 2024: 1.00 km / Mar 09 07:00 1.00"), rows(a));
		assertEquals(Arrays.asList(mine.getRid()), localRids());

		HistoryItemEntity elsewhere = record("2024-03-05 07:00:00", 2, new int[] { 200, 200 }, 0, 0, 0, 0);
		saveAtServer(elsewhere);
		// This stale rid contains elsewhere's rid; matching by substring would count elsewhere as
		// present and never fetch it.
		keepLocally(stale("1" + elsewhere.getRid(), "2024-03-02 07:00:00"), false);
		pullToRefresh(a);
		waitFor("the new record", () -> localRids().size() == 2 && rows(a).size() == 2);
		assertEquals(Arrays.asList(mine.getRid(), elsewhere.getRid()), localRids());
		assertEquals(Arrays.asList("March 2024: 3.00 km / Mar 09 07:00 1.00", "Mar 05 07:00 2.00"), rows(a));
	}

	/**
	 * record() still takes a fresh local rid, which setRid replaces with the one asked for.
	 */
	private HistoryItemEntity stale(String rid, String datetime) {
		HistoryItemEntity h = record(datetime, 0, new int[] { 300, 300, 300 }, 0, 0, 0, 0);
		h.setRid(rid);
		return h;
	}
}
