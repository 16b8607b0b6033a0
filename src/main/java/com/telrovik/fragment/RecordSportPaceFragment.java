/*
 * Shows the per-unit pace of one recorded workout. The workout record comes from the hosting
 * activity's intent. Its sport-data string of bracketed, comma-separated samples is parsed into
 * cumulative times at each whole kilometre or mile. Those times feed the slowest, fastest and
 * average pace labels and a list adapter. onCreateView parses first, through getSpeedKm and
 * paceDatas, so listSpeedKM and the static maxPace and minPace are ready when setViewData runs 100
 * ms later; getDataNum must pick the distance and time columns before any parsing.
 */
package com.telrovik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.utils.Utility;
import com.jalmebex.api.utils.LogUtils;
import com.telrovik.RecordSportPaceListViewAdapter;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.SetupUtil;
import com.utils.Utils;

import java.util.ArrayList;

public class RecordSportPaceFragment extends Fragment {

	private FragmentManager manager;
	private boolean isGone = false;
	private ListView record_pace_listview;
	private RecordSportPaceListViewAdapter recordSportPaceListViewAdapter;
	private TextView record_detail_slow_pace;
	private TextView record_detail_fast_pace;
	private TextView record_detail_arv_pace;
	private TextView record_pace_distance;

	/**
	 * Holds the cumulative elapsed time at each whole-unit boundary, not per-unit splits, plus an
	 * optional projected entry for a trailing partial unit; differences between neighbours give
	 * each unit's duration.
	 */
	ArrayList<Integer> listSpeedKM = new ArrayList<Integer>(); // 每公里配速数据
	/**
	 * The next whole-unit boundary (1, 2, 3…) the parsing loop waits for; paceDatas resets it to
	 * 1.
	 */
	private int myKm = 1;
	ArrayList<Integer> listpeisuKM = new ArrayList<Integer>(); // 每公里配速用于计算最块最慢数据
	/**
	 * Both are static, so every instance shares them. onCreateView resets maxPace to
	 * Double.MIN_VALUE, the smallest positive double, and minPace to Double.MAX_VALUE, and
	 * setViewData reads these values as "not computed".
	 */
	protected static double maxPace;
	public static double minPace;

	private HistoryItemEntity historyItemEntity;
	private SetupUtil setupUtil;

	/**获得距离 和 时间在数组里的序号  */
	private String mDatatype = "0";
	private String mType = "0";
	/**
	 * Defaults used when the datatype is "0": time in column 4 and distance in column 5, which
	 * becomes 7 when the type number is 10 or more.
	 */
	private int mDistanceNum = 5;
	private int mTimeNum = 4;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record_detail_pace, null);
		setupUtil = new SetupUtil(BaseApplication.getInstance());

		// The activity must carry a serializable HistoryItemEntity under "data"; its datatype
		// picks the sample columns and its type the default distance column.
		historyItemEntity = (HistoryItemEntity) getActivity().getIntent().getSerializableExtra("data");
		mDatatype = historyItemEntity.getDatatype();   //获取数据类型
		mType     = historyItemEntity.getType();       //获取运动类型
		manager = getFragmentManager();

		// The sentinels must be set before getSpeedKm so that setMaxMinPace compares against "no
		// value yet".
		minPace = Double.MAX_VALUE;
		maxPace = Double.MIN_VALUE;
		getSpeedKm();
		init(view);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				setViewData();
			}
		}, 100);
		return view;
	}

	private void init(View view) {
		//每公里配速列表
		record_pace_listview = (ListView)view.findViewById(R.id.record_pace_listview);
		recordSportPaceListViewAdapter = new RecordSportPaceListViewAdapter(getActivity());
		LogUtils.i("每公里数据:" + listSpeedKM.size());
		record_detail_slow_pace = (TextView)view.findViewById(R.id.record_detail_slow_pace);
		Utils.setTextType(record_detail_slow_pace);
		record_detail_arv_pace = (TextView)view.findViewById(R.id.record_detail_arv_pace);
		Utils.setTextType(record_detail_arv_pace);
		record_detail_fast_pace = (TextView)view.findViewById(R.id.record_detail_fast_pace);
		Utils.setTextType(record_detail_fast_pace);

		record_pace_distance = (TextView)view.findViewById(R.id.record_pace_distance);

	}

	private void setViewData(){
		if (new SetupUtil(BaseApplication.getInstance()).isEnglishUnit()){
			record_pace_distance.setText(R.string.Mi_en);
		}else{
			record_pace_distance.setText(R.string.km);
		}

		double distance = Arith.div(historyItemEntity.getShowDistance(), 1000);
		// The cast applies to the quotient before the multiplication: runtime 1500 over 5.0 km
		// gives 300, then 300000, the same ×1000 scale used for maxPace and minPace below.
		int peisu = (int) Arith.div(historyItemEntity.getRuntime(), distance) * 1000;

		if (historyItemEntity.getRuntime() != 0) record_detail_arv_pace.setText(DateTimeUtils.NewformatTimeTwo(peisu));   //平均配速

		// Both extremes are shown only when neither is zero or its starting sentinel, and every
		// inner branch shows the same two values.
		if (maxPace != 0 && maxPace != Double.MIN_VALUE) {
			if (minPace != 0 && minPace != Double.MAX_VALUE) {
				if (maxPace != Double.MIN_VALUE && listSpeedKM.size() > 1) {
					record_detail_slow_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (maxPace * 1000))); // 最慢配速
					record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (minPace * 1000))); // 最快配速
				} else if (listSpeedKM.size() == 1 && historyItemEntity.getShowDistance() - 1000 > 100) {
					record_detail_slow_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (maxPace * 1000)));
					record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (minPace * 1000)));
				} else {
					if (setupUtil.isEnglishUnit()){
						record_detail_slow_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (maxPace*1000)));
						record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (minPace*1000)));
					}else{
						record_detail_slow_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (maxPace*1000)));
						record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo((long) (minPace*1000)));
					}

				}
			} else {
				// If only minPace is unset, it falls back to the average and only the fast label
				// is filled.
				minPace = peisu;
				record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo(peisu));
			}
		} else {
			// If maxPace is unset, for example because no whole unit or tail entry was recorded,
			// both labels show the average.
			record_detail_slow_pace.setText(DateTimeUtils.NewformatTimeTwo(peisu));
			record_detail_fast_pace.setText(DateTimeUtils.NewformatTimeTwo(peisu));
			maxPace = peisu;
		}

		/** 设置每公里数据 */
		String[] sportDatas = historyItemEntity.getSportData().split("\\],\\[");
		String[] nums       =  (sportDatas[sportDatas.length-1].split(","));

		int i_distance      = 0;
		int i_totalTime     = 0;
		try {
			// Values from the last sample have their trailing "]" cut off; any parse failure
			// leaves them at 0.
			i_distance = Integer.valueOf(nums[mDistanceNum].split("]")[0]);
			i_totalTime = Integer.valueOf(nums[mTimeNum].split("]")[0]);
		}catch (Exception e){
			;
		}
		// When Utility.FORM_PAGE is 0, the record's own distance goes to the adapter instead of
		// the parsed one.
		if (Utility.FORM_PAGE == 0) {
			recordSportPaceListViewAdapter.setListSpeedKM(listSpeedKM, historyItemEntity.getDistance(), i_totalTime, historyItemEntity.getRuntime());
		} else {
			recordSportPaceListViewAdapter.setListSpeedKM(listSpeedKM, i_distance, i_totalTime, historyItemEntity.getRuntime());
		}
		record_pace_listview.setAdapter(recordSportPaceListViewAdapter);
	}

	private void getSpeedKm(){
		paceDatas(historyItemEntity.getSportData());
	}

	/** 设置获得距离和时间字符串数组位置  */
	public void getDataNum (){
		// A datatype other than "0" is a comma list of column tags, where "l" marks distance and
		// "t" marks time: "t,a,l" gives time 0 and distance 2. A missing tag keeps the previous
		// index.
		if ( ! mDatatype.equals("0")) {      //不是0
			String tmDatatype[] = mDatatype.split(",");
			for (int i=0; i<tmDatatype.length; i++) {
				if (tmDatatype[i].equals("l")) {
					mDistanceNum = i;
				}
				if (tmDatatype[i].equals("t")) {
					mTimeNum = i;
				}
			}
		} else {
			mDistanceNum = 5;
			mTimeNum     = 4;

			// mType must be a numeric string here, or Integer.valueOf throws.
			if (Integer.valueOf(mType) >= 10) {
				mDistanceNum = 7;
			}
		}
	}

	/**
	 * 计算每公里配速
	 */
	public void paceDatas(String myString) {
		getDataNum();
		listSpeedKM.clear();
		myKm = 1;

		double kmUnit = 1000;
		if (setupUtil.isEnglishUnit()){
			kmUnit = 1609.3;
		}else{
			kmUnit = 1000;
		}
		// A null or "null" string, or one under 10 characters, leaves listSpeedKM empty and skips
		// the tail and extreme steps, so maxPace and minPace keep their sentinels.
		if (myString == null || myString.equals("null") || myString.length() < 10)
			return;
		String[] datas = myString.split("\\],\\[");

		if (datas.length > 0) {
			// Strips the outer brackets left by splitting on "],[": one leading "[" from the first
			// sample (two for a "[[" start) and the last two characters from the last sample.
			datas[0] = datas[0].substring(1);
			if (datas[0].startsWith("[")){
				datas[0] = datas[0].substring(1);
			}

			datas[datas.length - 1] = datas[datas.length - 1].substring(0, datas[datas.length - 1].length()-2);
			for (int i = 0; i < datas.length; i++) {
				double distance = Arith.div(Integer.valueOf((datas[i].split(","))[mDistanceNum].split("\\]")[0]), kmUnit);

				// A sample can close at most one boundary. Its time is scaled to the exact
				// boundary: at boundary 1, a sample at 1.05 units and 315 s gives 315·1/1.05 = 300
				// s.
				if (distance >= myKm) {
					int totalTime = Integer.valueOf((datas[i].split(","))[mTimeNum]);
					int peisu = (int) Arith.div((totalTime*myKm), distance);
					listSpeedKM.add(peisu);
					myKm++;
				}
			}
		}

		addLastDistancePace(myString, kmUnit);   //最后的不足1公里的距离配速
		setMaxMinPace();   //计算最快最慢配速
	}

	/** 计算最后的不足1公里的距离配速 */
	private void addLastDistancePace (String myString, double kmUnit){
		Log.e("585858585858", myString);
		Log.e("585858585858", kmUnit+"");
		if (myString == null || myString.equals("null") || myString.length() < 10)
			return;

		String[] datas  = myString.split("\\],\\[");
		String[] strArr = datas[datas.length-1].split(",");
		// Uses the raw last sample, so trailing "]" characters are cut off before parsing.
		double distance = Arith.div(Integer.valueOf(strArr[mDistanceNum].split("\\]")[0]), kmUnit);   //总共跑步距离

		int LastDistanceTime = 0;
		if (listSpeedKM.size() > 0) {
			LastDistanceTime = Integer.valueOf(strArr[mTimeNum].split("\\]")[0]) - listSpeedKM.get(listSpeedKM.size()-1);
		} else {
			LastDistanceTime = Integer.valueOf(strArr[mTimeNum].split("\\]")[0]);
		}

		// The fractional part of the unit count in thousandths; 3.5 units gives 500.
		double LastDistance = (distance * 1000) % 1000;   //得到不足1公里的距离配速
		// The threshold is 20 thousandths for kilometres and about 12.4 for miles.
		double LastDistanceLimit = Arith.div(20, (kmUnit/1000));   //最后一公里距离大于20距离再处理
		if ( LastDistance > LastDistanceLimit) {
			// Projects the tail to a whole unit and stores it cumulatively. A total of 1100 s with
			// the last boundary at 900 s leaves 200 s; with 500 thousandths, LastPeisu is 200/0.5
			// = 400 and 1300 is appended.
			int LastPeisu = (int) Arith.div(LastDistanceTime, Arith.div(LastDistance, 1000));
			if (listSpeedKM.size() > 0) {
				listSpeedKM.add(LastPeisu + listSpeedKM.get(listSpeedKM.size()-1));   //配速显示累加
			} else {
				listSpeedKM.add(LastPeisu);   //配速显示累加
			}
		}
	}

	/** 计算最快最慢配速 */
	private void setMaxMinPace() {
		// This distance is in kilometres (showDistance / 1000), whatever the unit setting.
		double d_distance = Arith.div(historyItemEntity.getShowDistance() , 1000);
		int peisuTotal = (int) Arith.div(historyItemEntity.getRuntime(), d_distance);   //平均配速
		if (listSpeedKM.size() > 0) {
			// A single entry has no neighbour to subtract from, so both extremes become the
			// whole-run average.
			if (listSpeedKM.size() == 1) {
				maxPace = (int) Arith.div(historyItemEntity.getRuntime(), d_distance);
				minPace = (int) Arith.div(historyItemEntity.getRuntime(), d_distance);
			} else {
				// Turns cumulative times into per-unit durations: [300, 620, 930] becomes [300,
				// 320, 310], which gives maxPace 320 and minPace 300.
				for (int i = 0; i < listSpeedKM.size(); i++) {
					if (i == 0) {
						listpeisuKM.add(listSpeedKM.get(i));
					} else {
						listpeisuKM.add(listSpeedKM.get(i) - listSpeedKM.get(i-1));
					}
				}

				for (int i = 0; i < listpeisuKM.size(); i++) {
					if (listpeisuKM.get(i) > maxPace)
						maxPace = listpeisuKM.get(i);
					if (listpeisuKM.get(i) < minPace)
						minPace = listpeisuKM.get(i);
				}
			}
		}
	}

	public String getMin(int total) {
		// Splits seconds into whole minutes and remaining seconds without padding: 150 gives
		// 2'30".
		double time = total / (double) 60;
		int min = (int) time;
		double etime = time - min;
		int eeTime = (int) (etime * 60);
		return  min + "\'" + eeTime + "\"";
	}


	public String getPeisu(int total) {
		// 1000/total·3.6 is km/h when total is seconds per km, so the expression equals total/60
		// minutes. The seconds are truncated and padded to two digits when under 10.
		double peisu = 60 / ((double)1000 / (double) total * 3.6);
		int sPeisu = (int) peisu;
		double ePeisu = peisu - sPeisu;
		int passTime = (int) (ePeisu * 60);
		if (passTime < 10)
			return sPeisu + "\'0" + passTime + "\"";
		return  sPeisu + "\'" + passTime + "\"";
	}

	public String getPeisuSpeed(double time) {
		// Takes fractional minutes and pads both parts to two digits: 5.5 gives 05'30".
		int min = (int) time;
		double etime = time - min;
		int eeTime = (int) (etime * 60);
		if (eeTime < 10 && min < 10)
			return "0" + min + "\'0" + eeTime + "\"";
		if (eeTime < 10 && min >= 10)
			return "" + min + "\'0" + eeTime + "\"";
		if (eeTime >= 10 && min < 10)
			return "0" + min + "\'" + eeTime + "\"";
		if (eeTime >= 10 && min >= 10)
			return "" + min + "\'" + eeTime + "\"";
		return  "";
	}


}
