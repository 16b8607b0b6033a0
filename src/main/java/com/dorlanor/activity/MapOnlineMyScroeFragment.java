/*
 * Shows the signed-in user's own results for the map held in
 * MapOnlineDetailActivity.indoorMapDataBean. onCreateView binds the list to an AppAdapter over
 * itemlist, reads the map's total distance and starts DownloadData_Scroe with the map id. The task
 * parses up to 200 records on a worker thread into its own list. On the UI thread it then replaces
 * itemlist, sorts it, toggles the no-data text and notifies the adapter. AppAdapter draws each
 * record against the map distance as a score arc plus a km or mi figure.
 */
package com.dorlanor.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlanor.custom.HomeArc;
import com.sunny.R;
import com.utils.DateTimeUtils;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.SetupUtil;
import com.utils.Utility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapOnlineMyScroeFragment extends Fragment {

	/** 没有数据 */
	private TextView scroe_no_data;
	private ListView listView;
	private NetConnect mConnect = null;
	AppAdapter adapter;
	private SetupUtil setupUtil;
	List<MyScroeData> itemlist = new ArrayList<>();
	List<HomeArc> homeArcs = new ArrayList<>();
	/**
	 * Map's total distance, overwritten in onCreateView; getView uses it both as the 100% mark and
	 * as the divisor for each record's score, and divides it by 1000 for display.
	 */
	int distance = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_maponline_myscroe, null);
		listView = (ListView) view.findViewById(R.id.maponline_myscroe_list);
    	scroe_no_data = (TextView) view.findViewById(R.id.scroe_no_data);
		setupUtil = new SetupUtil(getActivity());
		adapter = new AppAdapter();
		listView.setAdapter(adapter);
		mConnect = new NetConnect(getActivity());
        // Read before the task starts, since every row drawn after the download compares against
        // it.
        distance=MapOnlineDetailActivity.indoorMapDataBean.getSumDistance();
        new DownloadData_Scroe().execute(String
                .valueOf(MapOnlineDetailActivity.indoorMapDataBean.getMid()));
		return view;
	}

	class DownloadData_Scroe extends AsyncTask<String, String, String> {

		/**
		 * Filled only on the worker thread; itemlist is replaced only in onPostExecute, so the
		 * adapter never reads a list that is still being built.
		 */
		private final List<MyScroeData> loaded = new ArrayList<>();

		@Override
		protected String doInBackground(String... params) {
			// If not logged in, the network is closed or unavailable, the response is null or the
			// message is not "success", loaded stays empty and onPostExecute shows the no-data
			// text; a JSONException partway keeps the records parsed before it.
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
						// Requests records from offset 0, at most 200 of them.
						paramsmap.put("start", "0");
						paramsmap.put("length", "200");
						String resultString = mConnect.sendHttp2(
								Utility.map_scroe_url, paramsmap);
						if (resultString != null) {
							try {
								JSONObject jObject2 = new JSONObject(
										resultString);
								String mess = jObject2.getString("message");
								if (mess.equals("success")) {
									JSONArray result = jObject2
											.getJSONArray("result");
									for (int i = 0; i < result.length(); i++) {
										MyScroeData scroeData = new MyScroeData();
										scroeData.runTime = result
												.getJSONObject(i).getInt(
														"runtime");
										scroeData.time = result.getJSONObject(i)
												.getString("datetime");
										scroeData.distance = result
												.getJSONObject(i).getInt(
														"distance");
										loaded.add(scroeData);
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
			// longer distance (in 10 m steps) first, then shorter run time
			Comparator<MyScroeData> comp = new Comparator<MyScroeData>() {
				public int compare(MyScroeData s1, MyScroeData s2) {
					// Integer division buckets distance by tens: 1234 and 1239 both give 123 and
					// are ordered by shorter runTime, while 1240 (bucket 124) sorts ahead of both.
					if(s2.distance/10-s1.distance/10==0){
						return (s1.runTime - s2.runTime);
					}else{
						return s2.distance/10-s1.distance/10;
					}
				}
			};
			itemlist.clear();
			itemlist.addAll(loaded);
			Collections.sort(itemlist, comp);
        	if (itemlist.size()<1) {
            	scroe_no_data.setVisibility(View.VISIBLE);
			}else {
            	scroe_no_data.setVisibility(View.INVISIBLE);
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemlist.size();
		}

		@Override
		public Object getItem(int position) {
			return itemlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the ViewHolder stored in the tag saves repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.maponline_myscroe_item, null);
				holder = new ViewHolder();
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.distance_unite = (TextView) convertView
						.findViewById(R.id.distance_unite);
				holder.scroe_time_tv = (TextView) convertView
						.findViewById(R.id.scroe_time_tv);
				holder.scroe_ranking_time = (TextView) convertView
						.findViewById(R.id.scroe_ranking_time);
				holder.sportTypeImage = (HomeArc) convertView.findViewById(R.id.sportTypeImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyScroeData item = itemlist.get(position);
			// A record at or beyond the map distance is capped: full score, and the map distance
			// is shown instead of the record's, e.g. map 5000, record 5200 gives "5.00" km or
			// 5000/1.6093/1000 = "3.11" mi.
			if (item.distance >= distance) {
				holder.sportTypeImage.setScore(100);
				if (setupUtil.isEnglishUnit()) {
					holder.distance.setText(String.format("%.2f",
							distance / 1.6093 / 1000));
					holder.distance_unite.setText(getActivity().getResources()
							.getString(R.string.mi));
				} else {
					holder.distance.setText(String.format("%.2f",
							(float) distance / 1000));
					holder.distance_unite.setText(getActivity().getResources()
							.getString(R.string.km));
				}
			} else {
				BigDecimal bigDecimal=null;
				if (setupUtil.isEnglishUnit()) {
					 bigDecimal = new BigDecimal(item.distance / 1.6093 / 1000);
					holder.distance_unite.setText(getActivity().getResources()
							.getString(R.string.mi));
				} else {
					 // movePointLeft(3) scales metres to km exactly; with ROUND_DOWN below, 2345
					 // shows "2.34".
					 bigDecimal = new BigDecimal(item.distance).movePointLeft(3);
					holder.distance_unite.setText(getActivity().getResources()
							.getString(R.string.km));
				}
				// Integer arithmetic truncates: 2345*100/5000 = 46.9, so the arc gets 46.
				holder.sportTypeImage.setScore(item.distance*100/distance);
				holder.distance.setText(""+bigDecimal.setScale(2, BigDecimal.ROUND_DOWN));
			}
			holder.scroe_time_tv.setText(item.time);
			holder.scroe_ranking_time.setText(DateTimeUtils
					.formatTime(item.runTime * 1000));
			return convertView;
		}

	}
	/**
	 * One parsed record; time is the server's datetime string, shown unchanged.
	 */
	class MyScroeData {
		public int distance;
		public int runTime;
		public String time;
	}

	class ViewHolder {
		TextView distance;
		TextView distance_unite;
		TextView scroe_time_tv;
		TextView scroe_ranking_time;
		/** 成绩 */
		HomeArc sportTypeImage;
	}
}
