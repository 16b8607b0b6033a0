package com.sunny.test.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.db.MapData_db;
import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.activity.SportMapOnlineLocalActivity;
import com.dorlanor.bean.IndoorMapDataBean;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 3 and 4: my maps, reconciled with the server's list on opening, and swipe to delete. */
@RunWith(RobolectricTestRunner.class)
public class MyMapsTest extends MapsBase {

	/** A map kept locally as a collect leaves it. */
	private void keepLocally(int mid, int type) {
		// The bean takes this user's uid parsed as an int, so uid must be numeric. Type picks the
		// tab the map is listed under. The path, bytes and other fields only fill the row.
		new MapData_db(app).add(new IndoorMapDataBean(Integer.parseInt(uid), mid, "1,1;2,2", "", 3000, "map" + mid, "Map " + mid,
				type, 0, new byte[]{1}, 1, 0));
	}

	/** This user's locally kept map ids, ascending. */
	private List<Integer> localMids() {
		List<Integer> l = new ArrayList<Integer>();
		for (IndoorMapDataBean b : new MapData_db(app).select(uid)) {
			l.add(b.getMid());
		}
		// Sorting lets the tests compare with Arrays.asList whatever order select returns the rows
		// in.
		Collections.sort(l);
		return l;
	}

	@Test
	public void myMapsSyncWithServerAndSwipeToDelete() throws Exception {
		// Maps 1, 2 and 4 are collected on the server and maps 1 and 3 are kept locally. The sync
		// on opening must therefore add 2 and 4 and drop 3, leaving 1, 2 and 4.
		for (String mid : new String[]{"1", "2", "4"}) {
			post("model.php?method=add", "uid=" + uid + "&mid=" + mid);
		}
		keepLocally(1, 0);
		keepLocally(3, 0); // no longer collected on the server
		ActivityController<SportMapOnlineLocalActivity> c = Robolectric.buildActivity(SportMapOnlineLocalActivity.class).setup();
		SportMapOnlineLocalActivity a = c.get();
		final ListView list = (ListView) a.findViewById(R.id.swipemenulistview);
		final TextView num = (TextView) a.findViewById(R.id.my_maponlinelocal_num);
		// The table holds three maps, but the shown tab lists only two of them. That is why the
		// counter reads 2/15.
		waitFor(() -> localMids().size() == 3 && list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList(1, 2, 4), localMids());
		assertEquals("My maps(2/15)", num.getText().toString());
		assertTrue(texts(list.getChildAt(1)).startsWith("City Park 5K|Distance: 5.00km|Run|"));

		// slide the first row left and tap its delete button
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Drags left by 210 px, from x 250 to x 40, across the middle of the first row. The row's
		// content view (child 0) must then have a negative left edge, which reveals the menu
		// (child 1) whose first child is the delete button.
		drag(list, 250, row.getHeight() / 2, 40, row.getHeight() / 2);
		View delete = ((ViewGroup) row.getChildAt(1)).getChildAt(0);
		assertTrue(row.getChildAt(0).getLeft() < 0);
		delete.performClick();
		// Deleting completes asynchronously. The test waits for the adapter to drop to one row
		// before checking the toast, the counter, the local table and the server's list.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("My maps(1/15)", num.getText().toString());
		assertEquals(Arrays.asList(2, 4), localMids());
		assertEquals(Arrays.asList("2", "4"), serverMaps());

		// the tabs follow the table as the sync left it: the other type's new map, and no dropped map back
		a.findViewById(R.id.maponline_stationarybikes).performClick();
		// With maps 2 and 4 left, each tab lists exactly one map. Map 3, which the sync dropped,
		// must not reappear on either tab.
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getChildAt(0)).startsWith("Coast Road Ride|"));
		a.findViewById(R.id.maponline_treadminll).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(texts(list.getChildAt(0)).startsWith("City Park 5K|"));
	}

	@Test
	public void mapListSyncReconcilesEveryType() throws Exception {
		// The server has maps 1 and 5. Maps 1 and 3 (type 0) and map 4 (type 2) are kept locally.
		// The sync must reconcile across types: it removes 3 and 4 and adds 5.
		post("model.php?method=add", "uid=" + uid + "&mid=1");
		post("model.php?method=add", "uid=" + uid + "&mid=5");
		keepLocally(1, 0);
		keepLocally(3, 0);
		keepLocally(4, 2);
		Robolectric.buildActivity(SportMapOnlineActivity.class, new Intent(app, SportMapOnlineActivity.class)).setup();
		waitFor(() -> localMids().equals(Arrays.asList(1, 5)));
		// login resets these statics before each test, so their values come from this test's sync
		// alone.
		assertTrue(SportMapOnlineActivity.myMids.containsAll(Arrays.asList(1, 5)));
		assertEquals(1, SportMapOnlineActivity.mapNum);
	}

	@Test
	public void emptyServerListClearsTheShownType() throws Exception {
		// Nothing is collected on the server. The sync removes map 1 of the shown type but leaves
		// map 4 of type 2, and the screen shows its no-map view.
		keepLocally(1, 0);
		keepLocally(4, 2);
		SportMapOnlineLocalActivity a = Robolectric.buildActivity(SportMapOnlineLocalActivity.class).setup().get();
		waitFor(() -> localMids().equals(Arrays.asList(4)));
		assertEquals(0, ((ListView) a.findViewById(R.id.swipemenulistview)).getAdapter().getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.maponline_local_not_map).getVisibility());
	}
}
