package com.sunny.test.maps;

import static com.sunny.test.Backend.register;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.db.MapData_db;
import com.dorlanor.activity.MapOnlineDetailActivity;
import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.activity.SportMapOnlineLocalActivity;
import com.dorlanor.asynctask.UidDownloadData;
import com.dravitro.IndoorConnectedActivity;
import com.sunny.R;
import com.utils.SetupUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4 (detail): a map's image, name, distance and participants, its ranking and my results. */
@RunWith(RobolectricTestRunner.class)
public class MapDetailTest extends MapsBase {

	/** A run saved on the server for the map, as the run screen sends it. */
	private static void run(String user, int mid, int metres, int seconds, String when) throws Exception {
		// The when text holds the day digit and time and completes the datetime, so callers pass
		// one-digit days only.
		post("record.php?method=save", "uid=" + user + "&mid=" + mid + "&distance=" + metres + "&runtime=" + seconds
				+ "&steps=0&type=0&datetime=2025-03-0" + when);
	}

	private static String otherUser(String nickname) throws Exception {
		// nanoTime keeps each registered address unique across runs.
		String name = nickname + System.nanoTime() + "@test.example";
		String id = register(name, "secret1");
		// The nickname gets the new id appended, so each user's ranking row can be told apart.
		post("user.php?method=savedetail", "uid=" + id + "&nickname=" + nickname + id);
		return id;
	}

	/**
	 * A map of its own for this run (elliptical, 5000 m), as rankings on the stand-in gather every
	 * run ever saved on a map.
	 */
	private static int newMap() throws Exception {
		// A new id each second keeps earlier runs off this map; the modulo keeps 5000 plus the
		// remainder inside int range.
		int mid = 5000 + (int) (System.currentTimeMillis() / 1000 % 100000000);
		catalogue("map|" + mid + "|1|Test Park 5K|测试公园|map_test.png|1|5000|30.1,120.1;30.2,120.2");
		return mid;
	}

	/** Opens the map list for the machine type, then my maps, then the map's detail screen, as the app does. */
	private MapOnlineDetailActivity openFromMyMaps(int type) throws Exception {
		Intent it = new Intent(app, SportMapOnlineActivity.class);
		it.putExtra(IndoorConnectedActivity.CHOICE_MAPTYPE, IndoorConnectedActivity.CHOICE_MAPTYPE);
		it.putExtra(IndoorConnectedActivity.MAPTYPE, type);
		final SportMapOnlineActivity a = Robolectric.buildActivity(SportMapOnlineActivity.class, it).setup().get();
		// Exactly one local map means the sync has downloaded the map collected before opening.
		waitFor(() -> a.getListView().getAdapter() != null && new MapData_db(app).select(uid).size() == 1);
		a.findViewById(R.id.my_maponline).performClick();
		Activity local = Robolectric.buildActivity(SportMapOnlineLocalActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		final ListView list = (ListView) local.findViewById(R.id.swipemenulistview);
		// The wait includes a laid-out child, since the click below needs a real row view.
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		list.performItemClick(list.getChildAt(0), 0, 0);
		return Robolectric.buildActivity(MapOnlineDetailActivity.class, shadowOf(local).getNextStartedActivity()).setup()
				.get();
	}

	@Test
	public void detailShowsMapRankingAndMyResultsAndDeletes() throws Exception {
		int mid = newMap();
		String b = otherUser("Bee"), c = otherUser("Cee");
		// Bee takes 1500 s (00:25:00) and Cee 1300 s (00:21:40) over about the full route.
		run(b, mid, 5000, 1500, "1 08:00:00");
		run(c, mid, 5100, 1300, "1 09:00:00");
		// My runs: 5004 m in 1450 s, 5000 m in 1400 s, and 4100 m in 700 s, which is short of the
		// route.
		run(uid, mid, 5004, 1450, "2 08:00:00");
		run(uid, mid, 5000, 1400, "3 08:00:00");
		run(uid, mid, 4100, 700, "4 08:00:00");
		// This run on map 2 must appear in neither list.
		run(uid, 2, 5000, 1000, "5 08:00:00"); // another map's run
		post("model.php?method=add", "uid=" + uid + "&mid=" + mid);
		final MapOnlineDetailActivity d = openFromMyMaps(UidDownloadData.MAPTYPE_Technogym);
		assertEquals("Test Park 5K", ((TextView) d.findViewById(R.id.competiton_name)).getText().toString());
		assertEquals("Distance: 5.00km", ((TextView) d.findViewById(R.id.map_sum_distance)).getText().toString());
		assertEquals("Participants: 1", ((TextView) d.findViewById(R.id.map_sum_peple)).getText().toString());
		assertEquals(96, ((BitmapDrawable) ((ImageView) d.findViewById(R.id.competiton_imageView)).getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, d.findViewById(R.id.change_rank_score).getVisibility());

		// ranking: my own row, then everyone by best time over the full route; ranks 1 to 3 show a medal
		final ListView ranking = (ListView) d.findViewById(R.id.maponline_ranking_list);
		// The ranking has six rows; index 1 is my own row and indexes 3 to 5 are the ranked users.
		waitFor(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() == 6);
		View me = ranking.getAdapter().getView(1, null, ranking);
		// My best full-route time is 1400 s, or 00:23:20; the 700 s run is short of the route and
		// does not count.
		assertEquals("|Rower" + uid + "|00:23:20|", texts(me));
		assertNotNull(me.findViewById(R.id.maponline_item_ranking_num).getBackground());
		// Sorted by best time: Cee 1300 s, me 1400 s, Bee 1500 s.
		assertEquals("|Cee" + c + "|00:21:40|", texts(ranking.getAdapter().getView(3, null, ranking)));
		assertEquals("|Rower" + uid + "|00:23:20|", texts(ranking.getAdapter().getView(4, null, ranking)));
		assertEquals("|Bee" + b + "|00:25:00|", texts(ranking.getAdapter().getView(5, null, ranking)));

		// my results: longest first (by 10 m), then fastest; a full run shows the route's length
		d.findViewById(R.id.maponline_myscroe_tv).performClick();
		settle();
		final ListView mine = (ListView) d.findViewById(R.id.maponline_myscroe_list);
		waitFor(() -> mine.getAdapter().getCount() == 3);
		// 5004 m and 5000 m fall in the same 10 m step, so the faster 1400 s run comes first; both
		// show the route's 5.00 km.
		assertEquals("5.00|km|2025-03-03 08:00:00|00:23:20|", texts(mine.getAdapter().getView(0, null, mine)));
		assertEquals("5.00|km|2025-03-02 08:00:00|00:24:10|", texts(mine.getAdapter().getView(1, null, mine)));
		assertEquals("4.10|km|2025-03-04 08:00:00|00:11:40|", texts(mine.getAdapter().getView(2, null, mine)));

		// Delete closes the screen and removes the map from the local store, the server and
		// myMids.
		d.findViewById(R.id.map_local_delete).performClick();
		waitFor(() -> d.isFinishing());
		assertTrue(new MapData_db(app).select(uid).isEmpty());
		assertTrue(serverMaps().isEmpty());
		assertFalse(SportMapOnlineActivity.myMids.contains(mid));
	}

	@Test
	public void imperialUnitsAndNoFullRunYet() throws Exception {
		new SetupUtil(app).setEnglishUnit();
		int mid = newMap();
		run(uid, mid, 2500, 700, "6 08:00:00");
		post("model.php?method=add", "uid=" + uid + "&mid=" + mid);
		final MapOnlineDetailActivity d = openFromMyMaps(UidDownloadData.MAPTYPE_Technogym);
		// 5000 m is 3.11 miles on the detail screen, as in the list rows
		assertEquals("Distance: 3.11mi", ((TextView) d.findViewById(R.id.map_sum_distance)).getText().toString());
		final ListView ranking = (ListView) d.findViewById(R.id.maponline_ranking_list);
		waitFor(() -> ranking.getAdapter() != null);
		// With no full run my row shows "--" for rank and time, and the ranking has only three
		// rows.
		assertEquals("--|Rower" + uid + "|--|", texts(ranking.getAdapter().getView(1, null, ranking)));
		assertEquals(3, ranking.getAdapter().getCount());
		assertEquals(View.VISIBLE, d.findViewById(R.id.scroe_no_data).getVisibility());
		d.findViewById(R.id.maponline_myscroe_tv).performClick();
		settle();
		final ListView mine = (ListView) d.findViewById(R.id.maponline_myscroe_list);
		waitFor(() -> mine.getAdapter().getCount() == 1);
		// 2500 m is 1.553 mi, shown as 1.55, and 700 s is 00:11:40.
		assertEquals("1.55|mi|2025-03-06 08:00:00|00:11:40|", texts(mine.getAdapter().getView(0, null, mine)));
	}
}
