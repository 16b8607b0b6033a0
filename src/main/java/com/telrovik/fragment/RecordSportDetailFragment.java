/*
 * Shows the details of one recorded workout, taken from the HistoryItemEntity that the host
 * activity's intent carries under "data". initView binds the views, and initData then fills them.
 * initData first reads the column layout of the sport data through getDataNum, then sets labels
 * for the workout type, then works out heart rate with paceDatas and loads the device picture with
 * setDeviceImg. Last, it fills distance, pace and speed in metric or English units. The entity,
 * the column indices and the heart-rate flags are shared by every parser here, so getDataNum must
 * run before any of them. When the device is not known locally, the picture comes back later
 * through the download callbacks.
 */
package com.telrovik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.bean.HistoryItemEntity;
import com.utils.NetConnect;
import com.galrinia.utils.Utility;
import com.lib.bluetooth.bean.ThreadmilModel;
import com.lib.bluetooth.db.Treadmil_db;
import com.jalmebex.api.base.BaseFragment;
import com.jalmebex.api.fshttp.bean.DeviceModel;
import com.jalmebex.api.fshttp.fsinterface.DowanloadDeviceCallback;
import com.jalmebex.api.fshttp.request.FsDeviceManager;
import com.jalmebex.api.utils.Event;
import com.jalmebex.api.utils.LogUtils;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.NewUtitity;
import com.utils.SetupUtil;
import com.utils.Utils;

/**
 * Also acts as the listener for the device download that setDeviceImg starts: onSuccessfully
 * stores the device and loads its picture, and onFailure falls back to a picture chosen by workout
 * type.
 */
public class RecordSportDetailFragment extends BaseFragment implements DowanloadDeviceCallback {
	/**
	 * Replaced in initData by the intent extra, so every parser and display method works on that
	 * record, not on this empty instance.
	 */
	private HistoryItemEntity historyItemEntity = new HistoryItemEntity();
	/**
	 * Kept from onAttach, so it is set before initData builds SetupUtil and NetConnect from it;
	 * setDefaultImage also reads resources through it.
	 */
	private Activity mActivity;
	private NetConnect mConnect;
	// datatype，数据标识，从0开始数，h:高度，v:速度，l:距离，b:心率;
	private String mDatatype = "0";
	// 默认高度下标
	private int mAltitudeNum = 1;
	// 默认速度下标
	private int mSpeedNum = 0;
	// 默认距离下标
	private int mDistanceNum = 5;
	// 默认心率下标
	private int mHeartRateNum = 3;
	// 是否有高度信息
	private boolean mHasAltitude = false;
	// 是否有心率信息
	private boolean mHasHeartRate = false;
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	private ImageView record_detail_watt_img, record_detail_steps_img,record_detail_step_speed_img,record_detail_sporttype_img;
	private RelativeLayout record_detail_watt_layout,record_detail_steps_layout;
	private View record_detail_watt_view,record_detail_steps_view;
	private TextView record_detail_distance, record_detail_time, record_detail_average_speed, record_detail_average_pace, record_detail_max_speed, record_detail_calories, record_detail_watt, record_detail_steps, record_detail_step_speed, record_detail_step_speed_unit, record_detail_steps_tittle, record_detail_rate, record_detail_Slope, record_detail_steps_unit, record_detail_high, record_detail_pulse, record_detail_pulse_avg;
	private TextView record_detail_distance_unit,record_detail_average_speed_unit,record_detail_average_pace_unit,record_detail_max_speed_data_unit,record_detail_high_unit;
	/**
	 * Created when the fragment is built, so runnables posted in onSuccessfully run on the thread
	 * that constructed the fragment.
	 */
	private Handler handler = new Handler();
	/**
	 * Running highest heart rate found by paceDatas; it is never reset, so it only holds for a
	 * single paceDatas pass per record.
	 */
	private int pulse = 0;
	private SetupUtil setupUtil;
	/**
	 * The activity is read back with getActivity() after super.onAttach, which makes it the same
	 * activity that later supplies the intent in initData.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = getActivity();
	}

	/**
	 * Must run before initData, which writes to every view bound here; only the value views get
	 * Utils.setTextType, while the unit and title labels keep the layout's font.
	 */
	@Override
	protected void initView() {
		super.initView();
		record_detail_watt_view=(View) mView.findViewById(R.id.record_detail_watt_view);
		record_detail_steps_view=(View) mView.findViewById(R.id.record_detail_steps_view);
		record_detail_watt_layout=(RelativeLayout) mView.findViewById(R.id.record_detail_watt_layout);
		record_detail_steps_layout=(RelativeLayout) mView.findViewById(R.id.record_detail_steps_layout);
		record_detail_watt_img=(ImageView) mView.findViewById(R.id.record_detail_watt_img);
		record_detail_steps_img=(ImageView) mView.findViewById(R.id.record_detail_steps_img);
		record_detail_step_speed_img=(ImageView) mView.findViewById(R.id.record_detail_step_speed_img);
		record_detail_sporttype_img=(ImageView) mView.findViewById(R.id.record_detail_sporttype_img);
		record_detail_distance = (TextView) mView.findViewById(R.id.record_detail_distance);
		Utils.setTextType(record_detail_distance);
		record_detail_time = (TextView) mView.findViewById(R.id.record_detail_time);
		Utils.setTextType(record_detail_time);
		record_detail_average_speed = (TextView) mView.findViewById(R.id.record_detail_average_speed);
		Utils.setTextType(record_detail_average_speed);
		record_detail_average_pace = (TextView) mView.findViewById(R.id.record_detail_average_pace);
		Utils.setTextType(record_detail_average_pace);
		record_detail_max_speed = (TextView) mView.findViewById(R.id.record_detail_max_speed);
		Utils.setTextType(record_detail_max_speed);
		record_detail_calories = (TextView) mView.findViewById(R.id.record_detail_calories);
		Utils.setTextType(record_detail_calories);
		record_detail_watt = (TextView) mView.findViewById(R.id.record_detail_watt);
		Utils.setTextType(record_detail_watt);
		record_detail_steps = (TextView) mView.findViewById(R.id.record_detail_steps);
		Utils.setTextType(record_detail_steps);
		record_detail_step_speed = (TextView) mView.findViewById(R.id.record_detail_step_speed);
		Utils.setTextType(record_detail_step_speed);
		record_detail_step_speed_unit = (TextView) mView.findViewById(R.id.record_detail_step_speed_unit);
		record_detail_steps_tittle = (TextView) mView.findViewById(R.id.record_detail_steps_tittle);
		record_detail_rate = (TextView) mView.findViewById(R.id.record_detail_rate);
		record_detail_Slope = (TextView) mView.findViewById(R.id.record_detail_Slope);
		record_detail_steps_unit = (TextView) mView.findViewById(R.id.record_detail_steps_unit);
		record_detail_high = (TextView) mView.findViewById(R.id.record_detail_high);
		Utils.setTextType(record_detail_high);
		record_detail_pulse = (TextView) mView.findViewById(R.id.record_detail_pulse);
		Utils.setTextType(record_detail_pulse);
		record_detail_pulse_avg = (TextView) mView.findViewById(R.id.record_detail_pulse_avg);
		Utils.setTextType(record_detail_pulse_avg);
		record_detail_distance_unit=(TextView) mView.findViewById(R.id.record_detail_distance_unit);
		record_detail_average_speed_unit=(TextView) mView.findViewById(R.id.record_detail_average_speed_unit);
		record_detail_max_speed_data_unit=(TextView) mView.findViewById(R.id.record_detail_max_speed_data_unit);
		record_detail_high_unit=(TextView) mView.findViewById(R.id.record_detail_high_unit);
		record_detail_average_pace_unit=(TextView) mView.findViewById(R.id.record_detail_average_pace_unit);
	}

	/**
	 * Steps run in a fixed order: read the record, resolve the columns, set labels for the type,
	 * fill the shared numbers, then the unit-specific numbers, which may overwrite the altitude
	 * and step-speed views set just before.
	 */
	@Override
	protected void initData(Intent data) {
		super.initData(data);
		setupUtil=new SetupUtil(mActivity);
		mConnect = new NetConnect(mActivity);
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(getActivity());
		// The record comes from the hosting activity's intent rather than the fragment's
		// arguments, so that activity must put a serializable HistoryItemEntity under "data".
		historyItemEntity = (HistoryItemEntity) getActivity().getIntent().getSerializableExtra("data");
		mDatatype = historyItemEntity.getDatatype();
		// Must come before any parsing, because every parser indexes rows with mSpeedNum,
		// mDistanceNum and the other column fields set here.
		getDataNum();
		// Each branch relabels the same shared views for one workout type; any type not listed
		// keeps the texts from the layout.
		if (Integer.valueOf(historyItemEntity.getType()) == 0) {
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_treadmill_steps_rate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.indoor_map_step));
			record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_average_step));
			record_detail_Slope.setText(getResources().getString(R.string.record_max_incline));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_unit));
		} else if (Integer.valueOf(historyItemEntity.getType()) == 2) {
			record_detail_steps_layout.setVisibility(View.GONE);
			record_detail_steps_img.setVisibility(View.GONE);
			record_detail_steps_view.setVisibility(View.GONE);
			record_detail_watt_layout.setVisibility(View.VISIBLE);
			record_detail_watt_img.setVisibility(View.VISIBLE); 
			record_detail_watt_view.setVisibility(View.VISIBLE);
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_bicycle_steps_rate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.change_zhuansu));
			record_detail_rate.setText(getResources().getString(R.string.record_bick_steps_rate));
			record_detail_Slope.setText(getResources().getString(R.string.indoor_bicycle_max_nowel));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_bick_unit));
			record_detail_high_unit.setText(getResources().getString(R.string.record_max_incline_unit_bike));
			record_detail_watt.setText(calories2Watt(historyItemEntity.getCalories(), historyItemEntity.getRuntime()) + "");
		} else if (Integer.valueOf(historyItemEntity.getType()) == 3) {
			record_detail_steps_layout.setVisibility(View.GONE);
			record_detail_steps_img.setVisibility(View.GONE);
			record_detail_steps_view.setVisibility(View.GONE);
			record_detail_watt_layout.setVisibility(View.VISIBLE);
			record_detail_watt_img.setVisibility(View.VISIBLE); 
			record_detail_watt_view.setVisibility(View.VISIBLE);
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_record_detail_maximum_heartrate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.change_zhuansu));
			record_detail_rate.setText(getResources().getString(R.string.record_bick_steps_rate));
			record_detail_Slope.setText(getResources().getString(R.string.indoor_bicycle_max_nowel));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_bick_unit));
			record_detail_high_unit.setText(getResources().getString(R.string.record_max_incline_unit_bike));
			record_detail_watt.setText(calories2Watt(historyItemEntity.getCalories(), historyItemEntity.getRuntime()) + "");
		}else if (Integer.valueOf(historyItemEntity.getType()) == 1) {
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_treadmill_steps_rate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.indoor_map_step));
			record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_average_step));
			record_detail_Slope.setText(getResources().getString(R.string.record_max_incline));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_unit));
			record_detail_high_unit.setText(getResources().getString(R.string.record_max_incline_unit_bike));
			record_detail_Slope.setText(getResources().getString(R.string.indoor_bicycle_max_nowel));
			
		}else if (Integer.valueOf(historyItemEntity.getType()) == 5) {
			record_detail_steps_layout.setVisibility(View.GONE);
			record_detail_steps_img.setVisibility(View.GONE);
			record_detail_steps_view.setVisibility(View.GONE);
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_treadmill_steps_rate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.indoor_map_step));
			record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_average_step));
			record_detail_Slope.setText(getResources().getString(R.string.record_max_incline));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_unit));
		}
		else if (Integer.valueOf(historyItemEntity.getType()) == 11) {
			record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_treadmill_steps_rate_unit));
			record_detail_steps_tittle.setText(getResources().getString(R.string.indoor_map_step));
			record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_average_step));
			record_detail_Slope.setText(getResources().getString(R.string.stat_max_climb));
			record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_unit));
		}
		 else if(Integer.valueOf(historyItemEntity.getType()) == 12){
				record_detail_steps_layout.setVisibility(View.GONE);
				record_detail_steps_img.setVisibility(View.GONE);
				record_detail_steps_view.setVisibility(View.GONE);
				record_detail_step_speed_unit.setText(getResources().getString(R.string.record_speed_unit_km));
				record_detail_steps_tittle.setText(getResources().getString(R.string.stat_bick_steps));
				record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_largest_speed));
				record_detail_Slope.setText(getResources().getString(R.string.stat_max_climb));
				record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_bick_unit));
		}
		 else if (Integer.valueOf(historyItemEntity.getType()) == 10) {
				record_detail_step_speed_unit.setText(getResources().getString(R.string.indoor_treadmill_steps_rate_unit));
				record_detail_steps_tittle.setText(getResources().getString(R.string.indoor_map_step));
				record_detail_rate.setText(getResources().getString(R.string.indoor_record_detail_average_step));
				record_detail_Slope.setText(getResources().getString(R.string.stat_max_climb));
				record_detail_steps_unit.setText(getResources().getString(R.string.record_steps_unit));
		}
		// The stored incline is kept in tenths, so integer division drops the last digit: 1234
		// shows as 123. For types 10 and up this is overwritten later with one decimal.
		record_detail_high.setText(historyItemEntity.getMaxIncline() / 10 + "");
		// Steps per minute: 3000 steps over 1800 s gives 3000 / 30.0 = 100.
		record_detail_step_speed.setText(Arith.saveTwoPoint(0, (historyItemEntity.getSteps() / (historyItemEntity.getRuntime() / 60.0))));
		// Runtime is stored in seconds and formatTime is given milliseconds.
		record_detail_time.setText(DateTimeUtils.formatTime(historyItemEntity.getRuntime() * 1000));
		record_detail_calories.setText(historyItemEntity.getCalories() + "");
		record_detail_steps.setText(historyItemEntity.getSteps() + "");
		// Runs before the pulse check below, because paceDatas overwrites the entity's max pulse
		// with the value it parses.
		paceDatas(historyItemEntity.getSportData());
		// A zero max pulse, which is what paceDatas stores when the record has no heart-rate
		// column, leaves the view untouched.
		if (historyItemEntity.getMaxPulse() > 0) {
			record_detail_pulse.setText(historyItemEntity.getMaxPulse() + "");
		}
		setDeviceImg(historyItemEntity.getModel(), historyItemEntity.getSerial());
		// Exactly one of the two unit methods runs; both fill the same views and differ only in
		// conversion factors and unit labels.
		if(setupUtil.isEnglishUnit()){
			setDataEnglishUnit2();
		}else{
			setData2();
		}
	}
	/**
	 * Finds a smoothed peak speed and fills the metric distance, pace, speed and altitude views.
	 */
	protected void setData2() {
		// The data looks like "[[a,b,...],[c,d,...]]". Splitting on "]," and then removing every
		// "[" and the final "]]" leaves one comma-separated row per token.
		String []sp1 = historyItemEntity.getSportData()
				.split("\\],");
		float maxSpeedx = 0;
		float sumSpeedx = 0;
		float numx = 0;
		float lastDistancex = 0;
		// With fewer than two rows the loop is skipped and the peak speed shows as 0.
		if (sp1.length >= 2) {
			for (int i = 0; i < sp1.length; i++) {
				sp1[i] = sp1[i].replaceAll("\\[", "");
				sp1[i] = sp1[i].replaceAll("\\]\\]", "");
				String[] temSps = sp1[i].split(",");
				// Types below 10 skip rows with six or fewer fields and smooth only when there are
				// more than 50 rows.
				if (Integer.valueOf(historyItemEntity.getType()) < 10) {
					if (temSps.length > 5) {
						// Speeds are summed until the distance column has moved at least 50 from
						// the last checkpoint, and then their mean counts as one candidate.
						// Example: speeds 10, 12 and 14 at distances 20, 40 and 60 give one window
						// at 60 with mean 12.
						if (sp1.length > 50) {
							numx++;
							sumSpeedx = sumSpeedx
									+ Float.valueOf(temSps[mSpeedNum]);
							// 距离每增加50米更新一次
							if (Float.valueOf(temSps[mDistanceNum])
									- lastDistancex >= 50) {
								lastDistancex = Float
										.valueOf(temSps[mDistanceNum]);
								float avgSpeed = sumSpeedx / numx;
								if (maxSpeedx < avgSpeed) {
									maxSpeedx = avgSpeed;
								}
								numx = 0;
								sumSpeedx = 0;
							}
						} else {
							// 数据不超过50条，直接更新最大速度。
							if (maxSpeedx < Float.valueOf(temSps[mSpeedNum])) {
								maxSpeedx = Float.valueOf(temSps[mSpeedNum]);
							}
						}
					}
				} else {
					// Types 10 and up are always smoothed and have no field-count check, so every
					// row must hold the speed and distance columns.
					numx++;
					sumSpeedx = sumSpeedx + Float.valueOf(temSps[mSpeedNum]);
					// 当距离增加50米时认为时一个单位
					if (Float.valueOf(temSps[mDistanceNum]) - lastDistancex >= 50) {
						lastDistancex = Float.valueOf(temSps[mDistanceNum]);
						float avgSpeed = sumSpeedx / numx;
						if (maxSpeedx < avgSpeed) {
							maxSpeedx = avgSpeed;
						}
						numx = 0;
						sumSpeedx = 0;
					}

				}

			}
		}
		record_detail_max_speed.setText(""
				+ Arith.saveRealTwoPoint(maxSpeedx));
		record_detail_distance_unit.setText(getResources().getString(R.string.km));
		record_detail_average_pace_unit.setText(getResources().getString(R.string.pace_km));
		record_detail_average_speed_unit.setText(getResources().getString(R.string.record_speed_unit_km));
		// For type 12 the step-speed slot shows the raw, unsmoothed peak speed from getMaxSpeed,
		// rounded to two places.
		if(Integer.valueOf(historyItemEntity.getType()) == 12){
			record_detail_step_speed_unit.setText(getResources().getString(R.string.record_speed_unit_km));
			record_detail_step_speed.setText(""+Arith.div(getMaxSpeed(historyItemEntity.getSportData()), 1.0, 2));
		}
		// The distance is stored in metres: 5230 shows as 5.23.
		record_detail_distance.setText(Arith.saveTwoPoint(2, (historyItemEntity.getDistance() + 0.000000001) / 1000));
		// Pace and average speed use showDistance, while the distance view above uses getDistance.
		double d = Arith.div(historyItemEntity.getShowDistance(), 1000.0);
		double h = historyItemEntity.getRuntime() / 3600.0;
		int diff=0;
		if(d==0){
			record_detail_average_pace.setText("--:--");
		}else{
			// The (int) cast applies to the seconds-per-unit quotient before it is scaled to
			// milliseconds. Example: 1800 s over d = 5 gives 360, so 360000 is passed to
			// NewformatTimeTwo.
			diff = (int) Arith.div(
					historyItemEntity.getRuntime(), d) * 1000;
			record_detail_average_pace.setText(DateTimeUtils
					.NewformatTimeTwo(diff));
		}
		
		// d over hours, for example 5 / 0.5 = 10.00; with zero runtime the view keeps its layout
		// text.
		if (h != 0) {
			record_detail_average_speed.setText(""+Arith.div(d, h, 2));
		}
		// For types 10 and up the altitude view switches from incline to altitude: a stored 1234
		// shows as 123.4 with the altitude unit.
		if (Integer.valueOf(historyItemEntity.getType()) >= 10) {
			record_detail_high.setText(Arith.div(historyItemEntity.getMaxIncline(),10.0, 1)+"");
			record_detail_high_unit.setText(getResources().getString(R.string.indoor_record_detail_highest_altitude_unit));
		}
	}
	/**
	 * Same parsing and smoothing as setData2; the difference lies in the conversion and the labels
	 * applied afterwards.
	 */
	protected void setDataEnglishUnit2() {
		String []sp1 = historyItemEntity.getSportData()
				.split("\\],");
		float maxSpeedx = 0;
		float sumSpeedx = 0;
		float numx = 0;
		float lastDistancex = 0;
		if (sp1.length >= 2) {
			for (int i = 0; i < sp1.length; i++) {
				sp1[i] = sp1[i].replaceAll("\\[", "");
				sp1[i] = sp1[i].replaceAll("\\]\\]", "");
				String[] temSps = sp1[i].split(",");
				if (Integer.valueOf(historyItemEntity.getType()) < 10) {
					if (temSps.length > 5) {
						if (sp1.length > 50) {
							numx++;
							sumSpeedx = sumSpeedx
									+ Float.valueOf(temSps[mSpeedNum]);
							// 距离每增加50米更新一次
							if (Float.valueOf(temSps[mDistanceNum])
									- lastDistancex >= 50) {
								lastDistancex = Float
										.valueOf(temSps[mDistanceNum]);
								float avgSpeed = sumSpeedx / numx;
								if (maxSpeedx < avgSpeed) {
									maxSpeedx = avgSpeed;
								}
								numx = 0;
								sumSpeedx = 0;
							}
						} else {
							// 数据不超过50条，直接更新最大速度。
							if (maxSpeedx < Float.valueOf(temSps[mSpeedNum])) {
								maxSpeedx = Float.valueOf(temSps[mSpeedNum]);
							}
						}
					}
				} else {
					numx++;
					sumSpeedx = sumSpeedx + Float.valueOf(temSps[mSpeedNum]);
					// 当距离增加50米时认为时一个单位
					if (Float.valueOf(temSps[mDistanceNum]) - lastDistancex >= 50) {
						lastDistancex = Float.valueOf(temSps[mDistanceNum]);
						float avgSpeed = sumSpeedx / numx;
						if (maxSpeedx < avgSpeed) {
							maxSpeedx = avgSpeed;
						}
						numx = 0;
						sumSpeedx = 0;
					}

				}

			}
		}
		// The smoothed peak is divided by 1.6093 to show it per mile, rounded to two places.
		record_detail_max_speed.setText(""
				+ Arith.div(maxSpeedx,1.6093,2));
		record_detail_distance_unit.setText(getResources().getString(R.string.Mi_en));
		record_detail_average_pace_unit.setText(getResources().getString(R.string.pace_mi));
		record_detail_average_speed_unit.setText(getResources().getString(R.string.record_speed_unit_mile));
		record_detail_max_speed_data_unit.setText(getResources().getString(R.string.record_speed_unit_mile));
		if(Integer.valueOf(historyItemEntity.getType()) == 12){
			record_detail_step_speed_unit.setText(getResources().getString(R.string.record_speed_unit_mile));
			record_detail_step_speed.setText(""+Arith.div(getMaxSpeed(historyItemEntity.getSportData()), 1.6093, 2));
		}
		LogUtils.i("距离详情:"+historyItemEntity.getDistance());
		// Metres go to kilometres and then are divided by 1.6093: 5000 shows as 3.11.
		record_detail_distance.setText(Arith.saveTwoPoint(2, (historyItemEntity.getDistance()) / 1000.0/1.6093));
		// Pace and average speed use the same showDistance / 1000 value and formulas as setData2;
		// only the labels differ.
		double d = Arith.div(historyItemEntity.getShowDistance(), 1000.0);
		double h = historyItemEntity.getRuntime() / 3600.0;
		int diff=0;
		if(d==0){
			record_detail_average_pace.setText("--:--");	
		}else{
			diff = (int) Arith.div(
					historyItemEntity.getRuntime(),d) * 1000;
			record_detail_average_pace.setText(DateTimeUtils
					.NewformatTimeTwo(diff));
		}
		if (h != 0) {
			record_detail_average_speed.setText(""+Arith.div(d, h, 2));
		}
		if (Integer.valueOf(historyItemEntity.getType()) >= 10) {
			// The stored tenths are multiplied by 3.2808 before dividing by 10: 1000 gives 328.1,
			// shown with the feet unit.
			record_detail_high.setText(Arith.div(historyItemEntity.getMaxIncline() * 3.2808, 10, 1)+"");
			record_detail_high_unit.setText(getResources().getString(R.string.indoor_record_detail_highest_altitude_unit_ft));
		}

	}
	/**
	 * 解析运动数据，计算最大心率与平均心率
	 * 
	 * @param data
	 */
	public void paceDatas(String data) {
		// Resolves the columns again so that the heart-rate index and flag are current before the
		// rows are read.
		getDataNum();
		double unit = 1000.0;
		String[] sps,sps1;
		int averagePulse = 0;
		int pulseCount = 0;
		// unit only feeds the distance division inside the loop, whose result is not kept.
		if (setupUtil.isEnglishUnit())
			unit = 1609.3;
		// Missing, literal "null" or very short data leaves the entity's stored max pulse and the
		// average view unchanged.
		if (data == null || data.equals("null") || data.length() < 10) {
			return;
		}
		// Splitting on "],[" leaves brackets only on the first and last tokens, and those are
		// trimmed next.
		sps = data.split("\\],\\[");
		if (sps.length > 0) {
			// The first token may begin with "[[" or "[", so a second "[" is removed only if one
			// remains.
			sps[0] = sps[0].substring(1);//去掉开头的"["
			if (sps[0].startsWith("[")) {
				sps[0] = sps[0].substring(1);
			}
			// The last token loses its final two characters, expected to be "]]"; a shorter ending
			// would cut off digits.
			sps[sps.length - 1] = sps[sps.length - 1].substring(0, sps[sps.length - 1].length() - 2);//去掉末尾的两个字符
			for (int i = 0; i < sps.length; i++) {
				sps1 = sps[i].split(",");
				Arith.div(Integer.valueOf(sps1[mDistanceNum].split("\\]")[0]),unit);//距离可能带“]”，如“1255]]”
				// The heart-rate column is read only when the datatype string named it with "b";
				// for datatype "0" no heart rate is gathered at all.
				if (mHasHeartRate) {
					if (Integer.valueOf(sps1[mHeartRateNum]) > this.pulse) {
						this.pulse = Integer.valueOf(sps1[mHeartRateNum]);
					}
				}
				// Zero readings are left out of the average: 0, 120 and 130 give 250 / 2 = 125,
				// using integer division.
				if (mHasHeartRate) {
					if (Integer.valueOf(sps1[mHeartRateNum]) > 0) {
						pulseCount++;
						averagePulse = averagePulse + Integer.valueOf(sps1[mHeartRateNum]);// 平均心率
					}
				}
			}
		}
		// Stored even when no heart-rate column exists, in which case it is 0 and initData leaves
		// the pulse view empty.
		historyItemEntity.setMaxPulse(pulse);
		if (pulseCount != 0) {
			record_detail_pulse_avg.setText(averagePulse / pulseCount + "");
		}
	}

	/**
	 * Maps column letters to indices, and when an altitude column exists it also stores the peak
	 * altitude, in tenths, as the entity's max incline.
	 */
	public void getDataNum() {
		LogUtils.i("getDataNum,datatype:" + mDatatype + ",sportdata:" + historyItemEntity.getSportData());
		// Datatype "0" means a fixed layout: speed in column 0, altitude 1, heart rate 3, distance
		// 5. Here the flags stay false, so neither altitude nor heart rate is read.
		if (mDatatype.equals("0")) {
			mAltitudeNum = 1;
			mSpeedNum = 0;
			mDistanceNum = 5;
			mHeartRateNum = 3;
		} else {
			// Each letter's position in the list becomes its index: "v,h,l,b" gives speed 0,
			// altitude 1, distance 2, heart rate 3. A letter that is absent keeps its previous
			// index.
			String[] temType = mDatatype.split(",");
			for (int i = 0; i < temType.length; i++) {
				if (temType[i].equals("h")) {
					mAltitudeNum = i;
					mHasAltitude = true;
				}
				if (temType[i].equals("v")) {
					mSpeedNum = i;
				}
				if (temType[i].equals("l")) {
					mDistanceNum = i;
				}
				if (temType[i].equals("b")) {
					mHeartRateNum = i;
					mHasHeartRate = true;
				}
			}
		}
		if (mHasAltitude) {
			Float maxAltitude = Float.MIN_VALUE;
			String sp = historyItemEntity.getSportData();
			// The same bracket stripping as the other parsers, applied to the whole string before
			// splitting, so every token is a bare comma list.
			String[] sp1 =sp.replaceAll("\\[", "").replaceAll("\\]\\]", "").split("\\],");
			for (int i = 0; i < sp1.length; i++) {
				String[] temSps = sp1[i].split(",");
				if (Float.valueOf(temSps[mAltitudeNum]) > maxAltitude) {
					maxAltitude = Float.valueOf(temSps[mAltitudeNum]);
				}
			}
			// Kept as tenths in an int: 123.45 becomes 1234, which initData and the unit methods
			// later divide by 10.
			historyItemEntity.setMaxIncline((int) (maxAltitude * 10));
		}
	}

	/**
	 * Uses the device record from the local Treadmil_db when there is one; otherwise, when the
	 * network is up, it asks the server and the answer arrives in onSuccessfully or onFailure.
	 */
	private void setDeviceImg(String deviceName, String serial) {
		Treadmil_db treadmill_db = new Treadmil_db(getActivity());
		ThreadmilModel queryObj = treadmill_db.queryObj(deviceName);
		if (queryObj != null && !queryObj.equals("")) {
			String image = queryObj.getImage();
			if (image != null && !image.equals("")) {
				// The URL is the fixed prefix plus the stored image name; in onSuccessfully it is
				// built from the model instead.
				String imageUrl = NewUtitity.TreadmillImageNotModel + image;
				Log.i("wyj", "图片1:" + imageUrl);
				// loadBitmap returns a bitmap at once when one is already available, or null; in
				// that case the callback may set the picture later.
				Bitmap competitionImage = competitionAsyncImageLoader.loadBitmap(imageUrl, new CompetitionAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String url) {
						record_detail_sporttype_img.setImageBitmap(bitmap);
					}
				});
				Log.i("wyj", "图片2:" + competitionImage);
				// Until a picture arrives, a drawable chosen by workout type is shown; types
				// outside this list keep the layout's picture.
				if (competitionImage != null) {
					record_detail_sporttype_img.setImageBitmap(competitionImage);
				} else {
					if (Integer.valueOf(historyItemEntity.getType()) == 0) {
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_paobuji);	
					} else if (Integer.valueOf(historyItemEntity.getType()) == 2) {
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_jianshenche);
					} else if (Integer.valueOf(historyItemEntity.getType()) == 3) {
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_huachuanji);
					} else if (Integer.valueOf(historyItemEntity.getType()) == 1) {
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_tuoyuanji);
					}else if (Integer.valueOf(historyItemEntity.getType())==11){
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_huwaipaobu);
					}else if (Integer.valueOf(historyItemEntity.getType())==12){
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_huwaiqixing);
					}else if (Integer.valueOf(historyItemEntity.getType())==10){
						record_detail_sporttype_img.setImageResource(R.drawable.jilumoren_huwaijianzou);
					}else if (Integer.valueOf(historyItemEntity.getType())==5){
						record_detail_sporttype_img.setImageResource(R.drawable.zoubuji);
					}
				}
			}
		} else {
			// With no network and no local record, no request is made and the layout's picture
			// stays.
			if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
				FsDeviceManager.getInstance().downloadDeviceRequest(deviceName, serial, this);
			}
		}
	}
	 /**
	  * Returns the largest raw speed over all rows, with no 50-unit smoothing, and 0 when fewer
	  * than two rows exist.
	  */
	 private double getMaxSpeed(String str){
		    float maxSpeed=0;
		    String []sl=str.split("\\],");
		    if(sl.length<2){
		    	 return 0.0;
		    }
		    for (int i = 0; i < sl.length; i++) {
				sl[i]=sl[i].replaceAll("\\[", "");
				sl[i]=sl[i].replaceAll("\\]\\]", "");
				String []st=sl[i].split(",");
				 if(maxSpeed<Float.valueOf(st[mSpeedNum])){
					 maxSpeed=Float.valueOf(st[mSpeedNum]);
				 }
			}
		    return maxSpeed;
	   }

	/**
	 * Multiplies calories by 4180 and divides by seconds, to two places: 100 calories over 600 s
	 * gives 418000 / 600 = 696.67. A zero or negative input gives 0.
	 */
	private double calories2Watt(int calories, int time) {
		if (calories > 0 && time > 0) {
			double calories2 = Arith.div(calories * 4180, time, 2);
			return calories2;
		} else {
			return 0.00;
		}
	}
	
	/**
	 * Unlike the fallback in setDeviceImg, any type not listed here falls back to the
	 * jilumoren_huwaipaobu picture.
	 */
	public void setDefaultImage(){
		Bitmap iconBitmap=null;
		if (Integer.valueOf(historyItemEntity.getType()) == 0) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_paobuji);
		} else if (Integer.valueOf(historyItemEntity.getType()) == 2) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_jianshenche);
		} else if (Integer.valueOf(historyItemEntity.getType()) == 3) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_huachuanji);
		} else if (Integer.valueOf(historyItemEntity.getType()) == 1) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_tuoyuanji);
		}else if (Integer.valueOf(historyItemEntity.getType()) == 11) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_huwaipaobu);
		}else if (Integer.valueOf(historyItemEntity.getType()) == 12) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_huwaiqixing);
		}else if (Integer.valueOf(historyItemEntity.getType()) == 10) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_huwaijianzou);
		}else if (Integer.valueOf(historyItemEntity.getType()) == 5) {
			iconBitmap=BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.zoubuji);
		}else {
			iconBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.jilumoren_huwaipaobu);
		}
		record_detail_sporttype_img.setImageBitmap(iconBitmap);
	}

	@Override
	public void onSuccessfullyString(String result) {
	}

	@Override
	public void onSuccessfully(DeviceModel array) {
		Treadmil_db treadmill_db = new Treadmil_db(mActivity);
		treadmill_db.add(array.getModel(), array.getUrl(), array.getImage(), array.getName(), array.getManufacturer(), array.getRemark(), array.getRemark());
		// Built from the model twice, once as the path tail and once as the image parameter.
		final String imageUrl = Utility.TreadmillImage + array.getModel() + "&image=" + array.getModel();
		// View updates are posted to the handler rather than done directly in the download
		// callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				final Bitmap competitionImage = competitionAsyncImageLoader.loadBitmap(imageUrl, new CompetitionAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, String url) {
						if (bitmap != null) {
							record_detail_sporttype_img.destroyDrawingCache();
							record_detail_sporttype_img.setImageBitmap(bitmap);
						} else {
							setDefaultImage();
						}
					}
				});
				// The default picture is shown at once when no bitmap is ready, and the callback
				// above later replaces it with the loaded bitmap, or the default again when that
				// comes back null.
				if (competitionImage != null) {
					record_detail_sporttype_img.destroyDrawingCache();
					record_detail_sporttype_img.setImageBitmap(competitionImage);
				} else {
					setDefaultImage();
				}
			}
		});
	}

	@Override
	public void onFailure(String msg) {
		setDefaultImage();
	}

	@Override
	public void onEventMainThread(Event event) {
		super.onEventMainThread(event);

	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.record_detail;
	}

}
