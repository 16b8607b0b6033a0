/*
 * Opens the online map list either through the whole connect flow or with a hand-built intent,
 * then checks which machine tab is chosen first, what each row shows, tab switching, paging by
 * pull-up and reload by pull-down. Rows are read as their texts joined by "|", so assertions match
 * the row layout in order.
 */
package com.sunny.test.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.asynctask.UidDownloadData;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.main.MainActivity;
import com.sunny.device.DeviceStandIns;
import com.sunny.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Job 1: browsing the online maps by machine type. */
@RunWith(RobolectricTestRunner.class)
public class BrowseMapsTest extends MapsBase {

	/**
	 * A null type opens the list as unconnected; otherwise the intent carries CHOICE_MAPTYPE
	 * twice, as key and value, plus the machine type.
	 */
	private SportMapOnlineActivity open(Integer connectedType) {
		Intent it = new Intent(app, SportMapOnlineActivity.class);
		if (connectedType != null) {
			it.putExtra(IndoorConnectedActivity.CHOICE_MAPTYPE, IndoorConnectedActivity.CHOICE_MAPTYPE);
			it.putExtra(IndoorConnectedActivity.MAPTYPE, connectedType);
		} else {
			it.putExtra(IndoorConnectedActivity.CHOICE_MAPTYPE, IndoorConnectedActivity.UNCONNECT);
		}
		return Robolectric.buildActivity(SportMapOnlineActivity.class, it).setup().get();
	}

	/**
	 * Builds a fresh row view from the adapter with no view to reuse, so rows off screen can be
	 * read too.
	 */
	private static String row(ListView list, int i) {
		return texts(list.getAdapter().getView(i, null, list));
	}

	@Test
	public void mapEntryOfTheConnectedBikeOpensOnBikeMaps() throws Exception {
		DeviceStandIns.putInRange(false, true, false);
		// The map list is reached as the user would: main screen, scan, connect to the bike, then
		// the add-map button.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_start_workout).performClick();
		final IndoorMainActivity scan = Robolectric.buildActivity(IndoorMainActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		waitFor(() -> scan.findViewById(R.id.container_device).getVisibility() == View.VISIBLE);
		scan.findViewById(R.id.start).performClick();
		waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
		IndoorConnectedActivity connected = Robolectric.buildActivity(IndoorConnectedActivity.class,
				shadowOf(scan).getNextStartedActivity()).setup().get();
		connected.findViewById(R.id.add_map).performClick();
		Intent it = shadowOf(connected).getNextStartedActivity();
		SportMapOnlineActivity a = Robolectric.buildActivity(SportMapOnlineActivity.class, it).setup().get();
		final ListView list = a.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(((RadioButton) a.findViewById(R.id.maponline_stationarybikes)).isChecked());
		// name, length, machine badge, who drew it, how many collected it, not added yet
		assertTrue(row(list, 0).matches("Coast Road Ride\\|Distance: 20\\.00km\\|[^|]+\\|Official\\|Participants: \\d+\\|Add\\|"));
		assertTrue(row(list, 2).matches("Valley Cruise\\|Distance: 30\\.00km\\|[^|]+\\|Personal\\|Participants: \\d+\\|Add\\|"));
		// each row's thumbnail comes from the server (96 px wide; the placeholder is 80)
		waitFor(() -> ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.competiton_imageView))
				.getDrawable()).getBitmap().getWidth() == 96);

		// Switching tab reloads the list for walking machines, which has two maps.
		a.findViewById(R.id.maponline_walkmill).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertTrue(row(list, 0).startsWith("Old Town Walk|Distance: 2.00km|"));
		// The "no maps" view stays hidden while the tab has rows.
		assertEquals(View.GONE, a.findViewById(R.id.maponline_online_not_map).getVisibility());
	}

	@Test
	public void unconnectedOpensOnTreadmill() throws Exception {
		SportMapOnlineActivity a = open(null);
		final ListView list = a.getListView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertTrue(((RadioButton) a.findViewById(R.id.maponline_treadminll)).isChecked());
		assertTrue(row(list, 0).startsWith("Lakeside Loop|Distance: 3.00km|Run|"));
	}

	@Test
	public void loadMoreContinuesAfterTheShownRowsAndRefreshRestarts() throws Exception {
		SportMapOnlineActivity a = open(UidDownloadData.MAPTYPE_Rowing);
		final ListView list = a.getListView();
		final SwipeRefreshLayout refresh = (SwipeRefreshLayout) a.findViewById(R.id.refresh_view);
		// The rowing tab has more maps than one page; the first page is 20 rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		// pull up at the end of the list
		list.setSelection(19);
		settle();
		// A drag up from y 300 to y 100 with the last row selected triggers load-more.
		drag(refresh, 100, 300, 100, 100);
		waitFor(() -> list.getAdapter().getCount() == 22);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < 22; i++) {
			names.add(row(list, i).split("\\|")[0]);
		}
		// 22 distinct names show that the second page started after the shown rows, with no
		// repeats.
		assertEquals(22, names.size());
		assertTrue(names.contains("Rowing Course 21"));
		// a short page ends paging
		drag(refresh, 100, 300, 100, 100);
		settle();
		assertEquals(22, list.getAdapter().getCount());
		// pull down at the top reloads the first page
		list.setSelection(0);
		settle();
		// A drag down from y 50 to y 450 at the top starts the refresh spinner.
		drag(refresh, 100, 50, 100, 450);
		assertTrue(refresh.isRefreshing());
		// Robolectric draws no frames, so the spinner's end-of-animation call is made here
		a.onRefresh();
		waitFor(() -> list.getAdapter().getCount() == 20 && !refresh.isRefreshing());
		// another tab and back: the refreshed first page, and paging goes on from it
		a.findViewById(R.id.maponline_treadminll).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		a.findViewById(R.id.maponline_rowing).performClick();
		settle();
		// Coming back to rowing shows the refreshed first page of 20, and paging from it again
		// reaches 22.
		assertEquals(20, list.getAdapter().getCount());
		list.setSelection(19);
		settle();
		drag(refresh, 100, 300, 100, 100);
		waitFor(() -> list.getAdapter().getCount() == 22);
	}
}
