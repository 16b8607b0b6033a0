package com.sunny.test.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmebex.api.fshttp.bean.MatchBean;
import com.jalmebex.api.fshttp.bean.RankBean;
import com.jalmebex.api.fshttp.fsinterface.ApplyCompetitionCallback;
import com.jalmebex.api.fshttp.fsinterface.CompetitionDataCallback;
import com.jalmebex.api.fshttp.fsinterface.CompetitionRankCallback;
import com.jalmebex.api.fshttp.request.FsCompetitionDataRequest;
import com.jalmebex.api.fshttp.request.FsHttpUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 5: the competition requests, through the OkHttpManager the application registers at start. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionRequestTest extends MapsBase {
	/**
	 * Shared by all three callbacks: lists, maps or "err"/"failure" strings, in arrival order.
	 */
	private final List<Object> replies = new ArrayList<Object>();

	private final CompetitionDataCallback matches = new CompetitionDataCallback() {
		public void onSuccessfully(List<MatchBean> list) {
			replies.add(list);
		}

		public void onFailure(String err) {
			replies.add("failure " + err);
		}
	};

	private final ApplyCompetitionCallback apply = new ApplyCompetitionCallback() {
		public void onSuccessfully(String err) {
			replies.add("err " + err);
		}

		public void onFailure(String err) {
			replies.add("failure " + err);
		}
	};

	private final CompetitionRankCallback rank = new CompetitionRankCallback() {
		public void onSuccessfully(Map<String, List> data) {
			replies.add(data);
		}

		public void onFailure(String err) {
			replies.add("failure " + err);
		}
	};

	/**
	 * Takes replies first in, first out; it blocks until at least one has arrived.
	 */
	private Object reply() throws Exception {
		waitFor(() -> !replies.isEmpty());
		return replies.remove(0);
	}

	/**
	 * Reads a private int field of RankBean by reflection; a wrong name throws
	 * NoSuchFieldException.
	 */
	private static int field(RankBean b, String name) throws Exception {
		Field f = RankBean.class.getDeclaredField(name);
		f.setAccessible(true);
		return (Integer) f.get(b);
	}

	@Test
	public void listApplyMineAndRank() throws Exception {
		FsCompetitionDataRequest request = new FsCompetitionDataRequest(app);
		int me = Integer.parseInt(uid);
		// Offset 0 asks for the first page of matches.
		request.matchAsynctack(0, me, FsHttpUrls.APPKEY, matches);
		List<MatchBean> all = (List<MatchBean>) reply();
		assertEquals(2, all.size());
		assertEquals(101, all.get(0).getMid());
		assertEquals(2, all.get(0).getType());
		assertEquals(5000, all.get(0).getValue());
		assertEquals(102, all.get(1).getMid());

		request.applyMatchAsynctack(101, me, "Rower" + uid, FsHttpUrls.APPKEY, apply);
		// Code 0 is an accepted application.
		assertEquals("err 0", reply());
		request.myMatchAsynctack(0, me, "Rower" + uid, FsHttpUrls.APPKEY, matches);
		List<MatchBean> mine = (List<MatchBean>) reply();
		assertEquals(1, mine.size());
		assertEquals(101, mine.get(0).getMid());

		request.rankMatchAsynctack(0, 101, me, FsHttpUrls.APPKEY, rank);
		Map<String, List> board = (Map<String, List>) reply();
		RankBean myself = (RankBean) board.get(FsCompetitionDataRequest.myself_rankdata).get(0);
		assertEquals(-1, field(myself, "rank")); // applied, not yet run
		boolean listed = false;
		for (Object o : board.get(FsCompetitionDataRequest.rankdata)) {
			// Any row for my uid with state 0 counts as listed.
			listed |= field((RankBean) o, "uid") == me && field((RankBean) o, "state") == 0;
		}
		assertTrue(listed);
	}

	@Test
	public void refusedApplicationsAndUnknownMatch() throws Exception {
		FsCompetitionDataRequest request = new FsCompetitionDataRequest(app);
		int me = Integer.parseInt(uid);
		request.applyMatchAsynctack(102, me, "Rower" + uid, FsHttpUrls.APPKEY, apply);
		assertEquals("err 0", reply());
		request.applyMatchAsynctack(102, me, "Rower" + uid, FsHttpUrls.APPKEY, apply);
		// Applying a second time to the same match returns code 1.
		assertEquals("err 1", reply());
		request.applyMatchAsynctack(999, me, "Rower" + uid, FsHttpUrls.APPKEY, apply);
		// An unknown match id returns code 2.
		assertEquals("err 2", reply());
		request.rankMatchAsynctack(0, 999, me, FsHttpUrls.APPKEY, rank);
		// A ranking for an unknown match goes to onFailure rather than to onSuccessfully.
		assertEquals("failure ", reply());
	}
}
