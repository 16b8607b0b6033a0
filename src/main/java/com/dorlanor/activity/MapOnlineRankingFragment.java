/*
 * Shows the runners' ranking for the current map, with a header row for the signed-in user.
 * onCreateView adds three header views and binds the user's row. It then uses the intent's
 * MAP_WHAT extra to decide whether to drop that row and whether to show the host activity's
 * change_rank_score control, and starts DownloadData_Ranking with the map id. On a worker thread
 * the task appends each "ranking" entry to itemlist and keeps the "myself" entry in mRankModel.
 * onPostExecute fills the user's row and sets a new MapOnlineRankAdatper on the list. A scroll
 * listener shows the fixed header once the list has scrolled past its first two rows.
 */
package com.dorlanor.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bean.RankModel;
import com.custom.CircularImageView;
import com.dorlanor.adapter.MapOnlineRankAdatper;
import com.sunny.R;
import com.utils.DateTimeUtils;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;
import com.utils.Utils;
import com.utils.VolleyHelper;
import com.utils.locationcity.LocationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOnlineRankingFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ListView maponline_ranking_list;
	private LinearLayout change_rank_score;
	private NetConnect mConnect = null;
	DownloadData_Ranking downloadData_Ranking;
	/** 没有数据 */
	private TextView scroe_no_data;
	private LocationUtils locationUtils;
	private RelativeLayout header;
	MapOnlineRankAdatper adatper;
	private ImageLoader loader;
	List<RankModel> itemlist = new ArrayList<>();
	/**
	 * The user's own entry from the "myself" array; it stays null unless the download yields one,
	 * and onPostExecute binds the list only when it is set.
	 */
	RankModel mRankModel;
	View headMyranking;
	TextView maponline_item_ranking_num;
	TextView maponline_item_ranking_nickname;
	TextView maponline_item_ranking_time;
	CircularImageView maponline_item_rankinglocal_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_maponline_map_ranking,
				null);
		loader = VolleyHelper.getSingleton().getmImageLoader(); // 初始化loader
		header = (RelativeLayout) view.findViewById(R.id.header);
		maponline_ranking_list = (ListView) view
				.findViewById(R.id.maponline_ranking_list);
		maponline_ranking_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts header views too, so the fixed header appears once index
				// 2 or later is the first visible row and hides again near the top.
				if (firstVisibleItem >= 2) {
					header.setVisibility(View.VISIBLE);
				} else {
					header.setVisibility(View.GONE);
				}
			}
		});
		maponline_ranking_list.setOnItemClickListener(this);
		mConnect = new NetConnect(getActivity());
		locationUtils = new LocationUtils(getActivity());
        locationUtils.initProvinceDatas();
		// Looked up in the activity's layout rather than this fragment's view, so the control
		// belongs to the host screen.
		change_rank_score = (LinearLayout) getActivity().findViewById(
				R.id.change_rank_score);
		scroe_no_data = (TextView) view.findViewById(R.id.scroe_no_data);
		
		// initMyRanking finds its views inside headMyranking, so it must run after initAddheader;
		// both run before any adapter is set in onPostExecute.
		initAddheader();
		initMyRanking();
		// Online maps drop the user's row, leaving two headers, and show the control only if this
		// map id is in SportMapOnlineActivity.myMids; local maps keep all three headers and always
		// show it; any other value leaves the control as laid out.
		if (getActivity().getIntent().getExtras()
				.get(MapOnlineDetailActivity.MAP_WHAT)
				.equals(MapOnlineDetailActivity.MAP_ONLINE)) {
			maponline_ranking_list.removeHeaderView(headMyranking);
			if (SportMapOnlineActivity.myMids
					.contains(MapOnlineDetailActivity.indoorMapDataBean.getMid())) {
				change_rank_score.setVisibility(View.VISIBLE);
			} else {
				change_rank_score.setVisibility(View.GONE);
			}

		} else if (getActivity().getIntent().getExtras()
				.get(MapOnlineDetailActivity.MAP_WHAT)
				.equals(MapOnlineDetailActivity.MAP_LOCAL)) {
			change_rank_score.setVisibility(View.VISIBLE);
		}
		// doInBackground appends to itemlist directly, so it is emptied before each new download.
		itemlist.clear();
		downloadData_Ranking=new DownloadData_Ranking();
		downloadData_Ranking.execute(String
				.valueOf(MapOnlineDetailActivity.indoorMapDataBean.getMid()));
		return view;
	}
	private void initAddheader() {
		// Header order sets list positions: 0 is the rank header, 1 the user's row and 2 the
		// column header.
		View view=View.inflate(getActivity(), R.layout.maponline_item_myrank_header, null);
		headMyranking=View.inflate(getActivity(),
				R.layout.maponline_myrakinglocal_item, null);
		View viewt=View.inflate(getActivity(),R.layout.maponline_item_header, null);
		maponline_ranking_list.addHeaderView(view);
		maponline_ranking_list.addHeaderView(headMyranking);
		maponline_ranking_list.addHeaderView(viewt);
	}
	private void initMyRanking() {
		maponline_item_ranking_num = (TextView) headMyranking
				.findViewById(R.id.maponline_item_ranking_num);
		maponline_item_ranking_nickname = (TextView) headMyranking
				.findViewById(R.id.maponline_item_ranking_nickname);
		maponline_item_ranking_time = (TextView) headMyranking
				.findViewById(R.id.maponline_item_ranking_time);
		Utils.setTextType(maponline_item_ranking_time);

		maponline_item_rankinglocal_img = (CircularImageView) headMyranking
				.findViewById(R.id.maponline_item_rankinglocal_img);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (getActivity().getIntent().getExtras()
				.get(MapOnlineDetailActivity.MAP_WHAT)
				.equals(MapOnlineDetailActivity.MAP_ONLINE)) {
			// Online maps have two header rows and local maps three, so these thresholds match
			// header clicks; such a click makes the whole list non-focusable and non-clickable,
			// and no other position is handled.
			if (position < 2) {
				maponline_ranking_list.setFocusable(false);
				maponline_ranking_list.setClickable(false);
			}
		} else if (getActivity().getIntent().getExtras()
				.get(MapOnlineDetailActivity.MAP_WHAT)
				.equals(MapOnlineDetailActivity.MAP_LOCAL)) {
			if (position < 3) {
				maponline_ranking_list.setFocusable(false);
				maponline_ranking_list.setClickable(false);
			}
		}

	}

	class DownloadData_Ranking extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// On any failed check, null response or parse error, mRankModel stays null and
			// onPostExecute shows the no-data text.
			if (Utility.isLogin) {
				if (mConnect.isNetOpen()) {
					if (mConnect.isNetAvailable()) {
						HashMap<String, String> paramsmap = new HashMap<String, String>();
						paramsmap.put("mid", params[0]);
						paramsmap
								.put("uid",
										GetPerson.getInstance()
												.getPerson(getActivity())
												.getUid());
						String resultString = mConnect.sendHttp2(
								Utility.map_data_ranking_url, paramsmap);
						if (resultString != null) {
							try {
								JSONObject jObject2 = new JSONObject(
										resultString);
								// Any code below 2 is taken as success.
								int mess = jObject2.getInt("code") ;
								if (mess < 2) {
									JSONObject result = jObject2
											.getJSONObject("result");
									JSONArray myself = result
											.getJSONArray("myself");
									JSONArray ranking = result
											.getJSONArray("ranking");
									
									// Each "myself" entry overwrites mRankModel, so only the last
									// one remains; rank stays a string and distance comes from the
									// map.
									for (int i = 0; i < myself.length(); i++) {
										mRankModel = new RankModel();
										mRankModel.setRank(myself.getJSONObject(i).getString("rank"));
										mRankModel.setRuntime(myself.getJSONObject(i).getInt("runtime"));
										// The photo address appends the entry's image name as the
										// image parameter after Utility.photo_url.
										mRankModel.setPhoto("https://oldapi.vendor.example/interface/"+Utility.photo_url
												+ "&image="+myself.getJSONObject(i).getString("image"));
										mRankModel.setGender(myself.getJSONObject(i).getString("gender"));
										mRankModel.setCity(locationUtils
												.getCityInfo(myself
														.getJSONObject(i)
														.getString("city")));
										mRankModel.setDistance(MapOnlineDetailActivity.indoorMapDataBean.getSumDistance());
									}
									// Entries are appended in server order; nothing here sorts
									// them.
									for (int i = 0; i < ranking.length(); i++) {
										RankModel rankModel = new RankModel();
										rankModel.setUid(ranking.getJSONObject(i).getString("uid"));
										rankModel.setRank(ranking.getJSONObject(i).getString("rank"));
										rankModel.setRuntime(ranking.getJSONObject(i).getInt("runtime"));
										rankModel.setNickname(ranking.getJSONObject(i).getString("nickname"));
										rankModel.setPhoto("https://oldapi.vendor.example/interface/"+Utility.photo_url
												+"&image="+ ranking.getJSONObject(i).getString("image"));
										rankModel.setGender(ranking.getJSONObject(i).getString("gender"));
										rankModel.setCity(locationUtils.getCityInfo(ranking
												.getJSONObject(i).getString(
														"city")));
										rankModel.setDistance(MapOnlineDetailActivity.indoorMapDataBean.getSumDistance());
										itemlist.add(rankModel);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Nothing changes when not logged in.
			if(Utility.isLogin){
			if (mRankModel!=null) {
				maponline_item_ranking_nickname.setText(GetPerson
						.getInstance().getPerson(getActivity())
						.getNickname());
				maponline_item_rankinglocal_img
						.setImageBitmap(GetPerson
								.getInstance()
								.getPerson(getActivity()).getPhoto_bitmap());
				// The user's row shows the locally stored person's nickname, photo and gender, not
				// the "myself" fields; gender "0" gets a blue border rgb(31,89,249), anything else
				// rgb(249,62,33).
				if (GetPerson.getInstance().getPerson(getActivity())
						.getGender().equals("0")) {
					maponline_item_rankinglocal_img
							.setBorderInsideColor(Color.rgb(
									31, 89, 249));
				} else {
					maponline_item_rankinglocal_img
							.setBorderInsideColor(Color.rgb(
									249, 62, 33));
				}
				
				// Rank "0" leaves the number and time as laid out; "1" to "3" clear the text and
				// show the yi, er or san drawable; any other rank is shown as text. The runtime is
				// multiplied by 1000 before formatTime, as on the score screen.
				if (!mRankModel.getRank().equals("0")) {
					if (mRankModel.getRank().equals("1")) {
						maponline_item_ranking_num.setText("");
						maponline_item_ranking_num.setBackgroundResource(R.drawable.yi);
					}else if (mRankModel.getRank().equals("2")) {
						maponline_item_ranking_num.setText("");
						maponline_item_ranking_num.setBackgroundResource(R.drawable.er);
					}else if (mRankModel.getRank().equals("3")) {
						maponline_item_ranking_num.setText("");
						maponline_item_ranking_num.setBackgroundResource(R.drawable.san);
					}else {
						maponline_item_ranking_num.setText(mRankModel.getRank());
					}
					maponline_item_ranking_time.setText(DateTimeUtils
							.formatTime(mRankModel.getRuntime()*1000));
				}
				// The empty state depends only on the other runners' list, even when the user's
				// own rank is present.
				if (itemlist.size()<1) {
	            	scroe_no_data.setVisibility(View.VISIBLE);
				}else {
	            	scroe_no_data.setVisibility(View.INVISIBLE);
				}
				// A new adapter is created on every load, taking itemlist and the ListView.
				adatper = new MapOnlineRankAdatper(getActivity(), itemlist,
						maponline_ranking_list);
				maponline_ranking_list.setAdapter(adatper);
			}else {
            	scroe_no_data.setVisibility(View.VISIBLE);
			}
				
			}
			super.onPostExecute(result);
		}

	}
}
