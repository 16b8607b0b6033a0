/*
 * Collects maps from the online list or from a map's detail screen. Each collect is checked in the
 * local MapData_db rows for the user, in the server's list, and in SportMapOnlineActivity's static
 * mapNum and myMids. The last test fills one type up to the 15-map limit on the server before
 * opening, so the app's sync must download and count them first.
 */
package com.sunny.test.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.db.MapData_db;
import com.dorlanor.activity.MapOnlineDetailActivity;
import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.asynctask.UidDownloadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dravitro.IndoorConnectedActivity;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Job 2: collecting a map from a list row or from its detail screen, at most 15 per type. */
@RunWith(RobolectricTestRunner.class)
public class CollectMapTest extends MapsBase {

	/**
	 * Waits for at least one row, so callers can use the list at once.
	 */
	private SportMapOnlineActivity open(int type) throws Exception {
		Intent it = new Intent(app, SportMapOnlineActivity.class);
		it.putExtra(IndoorConnectedActivity.CHOICE_MAPTYPE, IndoorConnectedActivity.CHOICE_MAPTYPE);
		it.putExtra(IndoorConnectedActivity.MAPTYPE, type);
		SportMapOnlineActivity a = Robolectric.buildActivity(SportMapOnlineActivity.class, it).setup().get();
		final ListView list = a.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return a;
	}

	/** The list row at a position, scrolled into view. */
	private static View row(ListView list, int position) throws Exception {
		list.setSelection(position);
		settle();
		// getChildAt counts from the first visible row, so the position is made relative to it.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Looks the map up in the local database for this user by map id; null if it is not stored.
	 */
	private IndoorMapDataBean local(int mid) {
		for (IndoorMapDataBean b : new MapData_db(app).select(uid)) {
			if (b.getMid() == mid) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void collectFromRowKeepsMapWithRoutePoints() throws Exception {
		SportMapOnlineActivity a = open(UidDownloadData.MAPTYPE_Treadmill);
		final View row = row(a.getListView(), 1);
		// the thumbnail must be there, as it is stored with the map
		settle();
		row.findViewById(R.id.map_btn_add).performClick();
		// The "added" mark replaces the add button once the server and local stores have the map.
		waitFor(() -> row.findViewById(R.id.map_add_ed).getVisibility() == View.VISIBLE);
		assertEquals("Map added", ShadowToast.getTextOfLatestToast());
		// Row 1 of the treadmill tab is map 2.
		IndoorMapDataBean map = local(2);
		assertEquals("City Park 5K", map.getMapNameEn());
		assertEquals("39.9990,116.2755;40.0051,116.2840;39.9962,116.2911;39.9990,116.2755", map.getMapData());
		assertNotNull(map.getMapImg());
		assertEquals(5000, map.getSumDistance());
		// The server now lists exactly this one map for the user, and the static counters agree.
		assertEquals(Arrays.asList("2"), serverMaps());
		assertEquals(1, SportMapOnlineActivity.mapNum);
		assertTrue(SportMapOnlineActivity.myMids.contains(2));
	}

	@Test
	public void collectFromDetailScreen() throws Exception {
		SportMapOnlineActivity a = open(UidDownloadData.MAPTYPE_Stationarybikes);
		ListView list = a.getListView();
		settle();
		list.performItemClick(row(list, 0), 0, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MapOnlineDetailActivity.MAP_ONLINE, it.getStringExtra(MapOnlineDetailActivity.MAP_WHAT));
		final MapOnlineDetailActivity d = Robolectric.buildActivity(MapOnlineDetailActivity.class, it).setup().get();
		assertTrue(texts(d.getWindow().getDecorView()).contains("Coast Road Ride|Distance: 20.00km|"));
		d.findViewById(R.id.map_btn_add).performClick();
		waitFor(() -> d.findViewById(R.id.map_add_ed).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, d.findViewById(R.id.map_btn_add).getVisibility());
		assertEquals("22.5431,114.0579;22.5102,114.1230;22.4870,114.2012", local(4).getMapData());
		assertEquals(Arrays.asList("4"), serverMaps());
	}

	@Test
	public void fifteenMapsPerTypeAtMost() throws Exception {
		// Fifteen rowing maps, ids 301 to 315, are collected on the server before the screen
		// opens.
		for (int mid = 301; mid <= 315; mid++) {
			post("model.php?method=add", "uid=" + uid + "&mid=" + mid);
		}
		SportMapOnlineActivity a = open(UidDownloadData.MAPTYPE_Rowing);
		final ListView list = a.getListView();
		// opening syncs: the 15 collected maps are downloaded and counted
		waitFor(() -> new MapData_db(app).select(uid).size() == 15 && SportMapOnlineActivity.mapNum == 15);
		waitFor(() -> list.getAdapter().getCount() == 20);
		assertEquals(View.VISIBLE, row(list, 14).findViewById(R.id.map_add_ed).getVisibility());
		// The sixteenth row is the first one not collected, so it still shows its add button.
		View sixteenth = row(list, 15);
		assertEquals(View.VISIBLE, sixteenth.findViewById(R.id.map_btn_add).getVisibility());
		sixteenth.findViewById(R.id.map_btn_add).performClick();
		settle();
		// The limit is refused with a toast; neither the server nor the local store gains a map.
		assertEquals("You can keep at most 15 maps of this type", ShadowToast.getTextOfLatestToast());
		assertEquals(15, serverMaps().size());
		assertEquals(15, new MapData_db(app).select(uid).size());

		// the limit counts the shown type only
		a.findViewById(R.id.maponline_treadminll).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		final View first = row(list, 0);
		settle();
		first.findViewById(R.id.map_btn_add).performClick();
		waitFor(() -> first.findViewById(R.id.map_add_ed).getVisibility() == View.VISIBLE);
		List<String> server = serverMaps();
		// A treadmill map is still accepted, which brings the server total to 16 across types.
		assertEquals(16, server.size());
		assertTrue(server.contains("1"));
	}
}
