/*
 * Shows one recorded workout as four line charts (speed, steps, incline or altitude, and heart
 * rate) plotted against distance, using the HistoryItemEntity passed as the "data" extra of the
 * hosting activity's intent. onCreateView first works out which column of each sport-data record
 * holds each value (getDataNum). It then binds the views and fills the shared distance-axis labels
 * (init, addXValue). After a short delay it parses the records and draws the charts (setViewData).
 * Records whose type is below 10 go through the outdoor parser and the rest through the indoor
 * one; both hand their value lists and distance labels to RecordMPAndroidChartData.
 */
package com.telrovik.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.MyBaseAdapter;
import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.telrovik.RecordMPAndroidChartData;
import com.sunny.R;
import com.utils.Arith;
import com.utils.SetupUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordSportChartFragment extends Fragment {


	private GridView record_chart_speed_x;
	private LineChart record_pace_chart_speed;
	private GridView record_chart_step_x;
	private LineChart record_pace_chart_steps;
	private GridView record_chart_incline_x;
	private LineChart record_pace_chart_incline;
	private GridView record_chart_pulse_x;
	private LineChart record_pace_chart_pulse;
	private TextView record_chart_speed_unit;
	private TextView record_chart_speed_distance_unit;
	private TextView record_chart_step_title;
	private TextView record_chart_step_unit;
	private TextView record_chart_step_distance_unit;
	private TextView record_chart_incline_title;
	private TextView record_chart_incline_unit;
	private TextView record_chart_incline_distance_unit;
	private TextView record_chart_pulse_distance_unit;
	private LinearLayout record_chart_speed_line;
	private LinearLayout record_chart_incline_line;
	private LinearLayout record_chart_pulse_line;
	private RecordMPAndroidChartData recordMPAndroidChartData;
	private HistoryItemEntity historyItemEntity;
	private MyBaseAdapter mySpeedBaseAdapter;
	private MyBaseAdapter myStepBaseAdapter;
	private MyBaseAdapter myInclineBaseAdapter;
	private MyBaseAdapter myPulseBaseAdapter;
	/**
	 * One label list backs all four axis grid adapters, so filling it once in addXValue and
	 * notifying each adapter updates every chart's axis.
	 */
	private List<String> xLabel = new ArrayList<String>();
	/**
	 * Whole-number distance from the entity, divided by 1.6093 and truncated when English units
	 * are set; addXValue builds its axis labels from it.
	 */
	private int distance;
	/**
	 * Either "0" for the fixed column layout, or a comma-separated list of column codes that
	 * getDataNum maps to the index fields below.
	 */
	private String mDatatype = "0";
	private String mType = "0";  //运动类型
	private int mHeartRateNum  = 3;  //数据类型为自定义从0开始
	private boolean mHasHeartRate = false;//是否有心率
	/**
	 * Column index of altitude, read only when mHasAltitude is true; otherwise the incline chart
	 * gets zeros.
	 */
	private int mAltitudeNum  = 1;
	private boolean mHasAltitude = false;//是否有海拔高度
	/**
	 * Column index of the running distance; parsers compare it in steps of 50 and divide it by
	 * 1000 for the x labels.
	 */
	private int mDistanceNum = 5;
	/**
	 * Column index of speed; the value is divided by 1.6093 when English units are set.
	 */
	private int mSpeedNum  = 0;
	/**
	 * Column index of the value drawn on the steps chart.
	 */
	private int mStepVNum = 2;
	private SetupUtil setupUtil;

	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment builds the axis labels and column indices from the entity before the charts
		// are drawn, so the steps below must keep this order.
		View view = mInflater.inflate(R.layout.record_chart_page, null);
		setupUtil = new SetupUtil(BaseApplication.getInstance());
		recordMPAndroidChartData = new RecordMPAndroidChartData(getActivity());
		// Read from the activity's intent rather than fragment arguments, so the host activity
		// must put a HistoryItemEntity under "data" before this fragment's view is created.
		historyItemEntity = (HistoryItemEntity) getActivity().getIntent().getSerializableExtra("data");
		if (setupUtil.isEnglishUnit()){
			distance = (int) (historyItemEntity.getDistance()/1.6093);
		}else {
			distance = historyItemEntity.getDistance();
		}

		mDatatype = historyItemEntity.getDatatype();
		mType = historyItemEntity.getType();
		// Must run before setViewData, because both parsers index every record with the column
		// fields set here.
		getDataNum();
		init(view);
		// The Handler is created on the UI thread, so setViewData runs there about 100 ms later;
		// until then each chart shows the chart_loading text set in init.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setViewData();
			}
		}, 100);
		return view;
	}

	/**
	 * Binds the views and gives every axis grid its own adapter color while sharing the one xLabel
	 * list; addXValue is called only after all four adapters exist, because it notifies each of
	 * them.
	 */
	private void init(View view) {
		record_chart_speed_line = (LinearLayout) view.findViewById(R.id.record_chart_speed_line);
		record_chart_incline_line = (LinearLayout) view.findViewById(R.id.record_chart_incline_line);
		record_chart_pulse_line = (LinearLayout) view.findViewById(R.id.record_chart_pulse_line);
		record_chart_speed_x = (GridView) view.findViewById(R.id.record_chart_speed_x);
		mySpeedBaseAdapter = new MyBaseAdapter(getActivity(), 0xff5695e1, xLabel);
		record_chart_speed_x.setAdapter(mySpeedBaseAdapter);

		record_chart_step_x = (GridView) view.findViewById(R.id.record_chart_step_x);
		myStepBaseAdapter = new MyBaseAdapter(getActivity(), 0xff6bc24e, xLabel);
		record_chart_step_x.setAdapter(myStepBaseAdapter);

		record_chart_incline_x = (GridView) view.findViewById(R.id.record_chart_incline_x);
		myInclineBaseAdapter = new MyBaseAdapter(getActivity(), 0xffe2974a, xLabel);
		record_chart_incline_x.setAdapter(myInclineBaseAdapter);

		record_chart_pulse_x = (GridView) view.findViewById(R.id.record_chart_pulse_x);
		myPulseBaseAdapter = new MyBaseAdapter(getActivity(), 0xfffa4822, xLabel);
		record_chart_pulse_x.setAdapter(myPulseBaseAdapter);
		addXValue();
		
		record_pace_chart_speed = (LineChart) view.findViewById(R.id.record_pace_chart_speed);
		record_pace_chart_steps = (LineChart) view.findViewById(R.id.record_pace_chart_steps);
		record_pace_chart_incline = (LineChart) view.findViewById(R.id.record_pace_chart_incline);
		record_pace_chart_pulse = (LineChart) view.findViewById(R.id.record_pace_chart_pulse);
		record_pace_chart_speed.setNoDataText(getResources().getString(R.string.chart_loading));
		record_pace_chart_steps.setNoDataText(getResources().getString(R.string.chart_loading));
		record_pace_chart_incline.setNoDataText(getResources().getString(R.string.chart_loading));
		record_pace_chart_pulse.setNoDataText(getResources().getString(R.string.chart_loading));
		// Only the pulse chart limits how much of the x range is visible at once.
		record_pace_chart_pulse.setVisibleXRange(5);

		record_chart_speed_unit = (TextView) view.findViewById(R.id.record_chart_speed_unit);
		record_chart_speed_distance_unit = (TextView) view.findViewById(R.id.record_chart_speed_distance_unit);
		record_chart_step_title = (TextView) view.findViewById(R.id.record_chart_step_title);
		record_chart_step_unit = (TextView) view.findViewById(R.id.record_chart_step_unit);
		record_chart_step_distance_unit = (TextView) view.findViewById(R.id.record_chart_step_distance_unit);
		record_chart_incline_title = (TextView) view.findViewById(R.id.record_chart_incline_title);
		record_chart_incline_unit = (TextView) view.findViewById(R.id.record_chart_incline_unit);
		record_chart_incline_distance_unit = (TextView) view.findViewById(R.id.record_chart_incline_distance_unit);
		record_chart_pulse_distance_unit = (TextView) view.findViewById(R.id.record_chart_pulse_distance_unit);
	}

	/**
	 * Builds the distance labels under the charts. Below 8 whole units, it uses one grid column
	 * per whole unit, plus one more when distance/10 % 100 is not 0. Example: 3500 gives 350 % 100
	 * = 50, so there are 4 columns: three labels at multiples of (3500/1000)/4 and a final label
	 * of 3500/1000. 3000 gives 300 % 100 = 0, so there are 3 columns labelled "1", "2" and then
	 * 3000/1000. From 8 whole units upward, it writes five labels at 1/6 steps of the distance and
	 * then the total; the grids are given no column count in that branch.
	 */
	private void addXValue() {		
		if (distance/1000 < 8) {
			if(distance / 10 % 100 != 0){
				record_chart_speed_x.setNumColumns((distance / 1000) + 1);
				record_chart_step_x.setNumColumns((distance / 1000) + 1);
				record_chart_incline_x.setNumColumns((distance / 1000) + 1);
				record_chart_pulse_x.setNumColumns((distance / 1000) + 1);

				double div = Arith.div(distance, 1000,2);
				div = Arith.div(div, (distance / 1000) + 1, 2);
				for (int i = 0 ; i < distance/1000; i ++) {
					xLabel.add(""+Arith.saveTwoPoint(1,div * (i+1)));
				}
				// The last label is always the full distance, whichever step produced the earlier
				// ones.
				xLabel.add(""+Arith.saveTwoPoint(1,Arith.div(distance, 1000)));
			}else{
				record_chart_speed_x.setNumColumns((distance / 1000));
				record_chart_step_x.setNumColumns((distance / 1000));
				record_chart_incline_x.setNumColumns((distance / 1000));
				record_chart_pulse_x.setNumColumns((distance / 1000));
				for (int i = 1; i < distance/1000; i ++) {
					xLabel.add(""+i);
				}
				xLabel.add(""+Arith.saveTwoPoint(1,Arith.div(distance, 1000)));
			}
		} else {
			// 12000, for example, gives a step of Arith.div(12000, 6000, 1), and the loop writes
			// labels at one to five times that step.
			double div = Arith.div(distance,6000,1);
			for (int i = 1 ; i < 6; i ++) {
				xLabel.add(""+Arith.saveTwoPoint(1,div * i));
			}
			xLabel.add(""+Arith.saveTwoPoint(1,Arith.div(distance, 1000)));
		}
		// Each grid has its own adapter over the same list, so each must be told that the list has
		// changed.
		mySpeedBaseAdapter.notifyDataSetChanged();
		myStepBaseAdapter.notifyDataSetChanged();
		myInclineBaseAdapter.notifyDataSetChanged();
		myPulseBaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Picks the parser by record type and then adjusts the chart titles and units. Types 0 and 5
	 * keep the layout's default titles. Type 2 relabels the steps and incline charts, and types
	 * 10, 11, 12 and 17 turn the incline chart into an altitude chart in feet or meters. Every
	 * other type shows the change_zuli title with the indoor_chart_nowel unit.
	 */
	private void setViewData()
	{
		int type = Integer.valueOf(historyItemEntity.getType());
		// Types below 10 take the outdoor parser; 10 and above take the indoor one, the same split
		// getDataNum uses when it moves distance to column 7.
		if (Integer.valueOf(historyItemEntity.getType()) < 10) {
			getDataFromOutdoorSportData(historyItemEntity.getSportData());
		}else {
			getDataFromIndoorSportData(historyItemEntity.getSportData());
		}
		if (type != 0 && type != 5) {
			if (type == 2) {
				record_chart_step_unit.setText(getResources().getString(R.string.stat_bick_steps_speed));
				record_chart_step_title.setText(getResources().getString(R.string.record_chart_bick_step));
				record_chart_incline_title.setText(getResources().getString(R.string.change_zuli));
				record_chart_incline_unit.setText(getResources().getString(R.string.indoor_chart_nowel));
			}else if(type == 10 ){
				record_chart_incline_title.setText(getResources().getString(R.string.record_chart_heigh));
				if (setupUtil.isEnglishUnit()){
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit_ft));
				}else {
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit));
				}
			}else if(type == 11 ){
				record_chart_incline_title.setText(getResources().getString(R.string.record_chart_heigh));
				if (setupUtil.isEnglishUnit()){
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit_ft));
				}else {
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit));
				}
			}else if(type == 12){
				record_chart_step_unit.setText(getResources().getString(R.string.stat_bick_steps_speed));
				record_chart_step_title.setText(getResources().getString(R.string.record_chart_bick_step));
				record_chart_incline_title.setText(getResources().getString(R.string.record_chart_heigh));
				if (setupUtil.isEnglishUnit()){
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit_ft));
				}else {
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit));
				}
			}else if(type == 17){
				record_chart_incline_title.setText(getResources().getString(R.string.record_chart_heigh));
				if(setupUtil.isEnglishUnit()){
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit_ft));
				}else{
					record_chart_incline_unit.setText(getResources().getString(R.string.altitude_meter_unit));
				}
			}else {
				record_chart_incline_title.setText(getResources().getString(R.string.change_zuli));
				record_chart_incline_unit.setText(getResources().getString(R.string.indoor_chart_nowel));
			}
		}
		// English units only swap the speed unit and the distance labels under each chart; values
		// were already divided by 1.6093 during parsing.
		if(setupUtil.isEnglishUnit()){
			record_chart_speed_unit.setText(getString(R.string.indoor_chart_speed_mile));
			record_chart_speed_distance_unit.setText(getString(R.string.record_pace_chart_distance_mile));
			record_chart_step_distance_unit.setText(getString(R.string.record_pace_chart_distance_mile));
			record_chart_incline_distance_unit.setText(getString(R.string.record_pace_chart_distance_mile));
			record_chart_pulse_distance_unit.setText(getString(R.string.record_pace_chart_distance_mile));
		}
	}
	/**
	 * Splits the sport data into records on "]," and strips the remaining brackets, so
	 * "[[a,b],[c,d]]" becomes "a,b" and "c,d". A chart point is emitted each time the distance
	 * column has advanced at least 50 since the last point. That point holds the average speed and
	 * pulse over the records since the previous point, together with the step and altitude values
	 * of the record that closed it. With fewer than two records the method returns early and the
	 * charts keep their loading text.
	 */
	private void getDataFromIndoorSportData(String sportData)
	{
		String[] dextopWorkoutstr = sportData.split("\\],");
		// A single record, or data without "],", yields one piece and nothing is plotted.
		if (dextopWorkoutstr.length < 2) return;
		List<Float> listSpeed = new ArrayList<Float>();
		List<Float> listStep = new ArrayList<Float>();
		List<Float> listIncline = new ArrayList<Float>();
		List<Float> listPulse = new ArrayList<Float>();
		List<String> listX = new ArrayList<String>();
		float mDistance = 0;
		float mSpeedTotal = 0;
		float mPulseTotal = 0;
		int mListDataNum = 0;
		for(int i = 0; i<dextopWorkoutstr.length; i++)
		{
			dextopWorkoutstr[i] = dextopWorkoutstr[i].replaceAll("\\[", "");
			dextopWorkoutstr[i] = dextopWorkoutstr[i].replaceAll("\\]\\]", "");
			String lineStr[] = dextopWorkoutstr[i].split(",");
			mListDataNum ++;
			if(setupUtil.isEnglishUnit()){
				mSpeedTotal = mSpeedTotal + (Float.valueOf(lineStr[mSpeedNum])/1.6093f);
			}else {
				mSpeedTotal = mSpeedTotal + (Float.valueOf(lineStr[mSpeedNum]));
			}
			// Without a heart-rate column the pulse total stays 0, so every pulse point is 0 and
			// the pulse section is hidden further down.
			if(mHasHeartRate)
			{
				mPulseTotal = mPulseTotal + Float.valueOf(lineStr[mHeartRateNum]);
			}

			// Example: records at distances 0, 20, 40 and 60 emit nothing until 60, where 60 - 0
			// >= 50 gives one point averaging all four speeds, labelled "0.06".
			if((Float.valueOf(lineStr[mDistanceNum])-mDistance) >= 50){
				mDistance = Float.valueOf(lineStr[mDistanceNum]);
				listSpeed.add(mSpeedTotal/mListDataNum);
				listPulse.add(mPulseTotal/mListDataNum);
				listStep.add(Float.valueOf(lineStr[mStepVNum]));
				if(mHasAltitude)
				{
					listIncline.add(Float.valueOf(lineStr[mAltitudeNum]));
				}
				else
				{
					listIncline.add((float) 0.0);
				}
				listX.add(String.format("%.2f",Float.valueOf(lineStr[mDistanceNum])/1000));
				// Resetting the counters starts the averaging window for the next point.
				mListDataNum = 0;
				mSpeedTotal=0;
				mPulseTotal=0;
			}
		}
		List<List<Float>> listAllLineDataSpeed = new ArrayList<List<Float>>();
		List<Integer> listAllColorsSpeed = new ArrayList<Integer>();
		listAllColorsSpeed.add(Color.rgb(91, 145, 204));
		listAllLineDataSpeed.add(listSpeed);
		LineData lineDataSpeed =null;
		lineDataSpeed = recordMPAndroidChartData.getLineData(listAllLineDataSpeed, listX, listAllColorsSpeed);
		recordMPAndroidChartData.showChart(record_pace_chart_speed, lineDataSpeed, Color.rgb(86, 149, 225));

		List<List<Float>> listAllLineDataStep = new ArrayList<List<Float>>();
		List<Integer> listAllColorsStep = new ArrayList<Integer>();
		listAllColorsStep.add(Color.rgb(126, 190, 97));
		listAllLineDataStep.add(listStep);
		LineData lineDataStep =null;
		lineDataStep = recordMPAndroidChartData.getLineData(listAllLineDataStep,listX,listAllColorsStep);
		recordMPAndroidChartData.showChart(record_pace_chart_steps, lineDataStep, Color.rgb(107, 194, 78));

		float maxIncline = Float.MIN_VALUE;
		for(int i= 0; i< listIncline.size(); i++)
		{
			if(maxIncline < listIncline.get(i))
			{
				maxIncline = listIncline.get(i);
			}
		}
		List<List<Float>> listAllLineDataIncline = new ArrayList<List<Float>>();
		List<Integer> listAllColorsIncline = new ArrayList<Integer>();
		listAllColorsIncline.add(Color.rgb(227, 157, 80));
		listAllLineDataIncline.add(listIncline);
		LineData lineDataIncline =null;
		lineDataIncline = recordMPAndroidChartData.getLineData(listAllLineDataIncline, listX, listAllColorsIncline);
		recordMPAndroidChartData.showChart(record_pace_chart_incline, lineDataIncline, Color.rgb(226, 151, 74));

		// A maximum of 0 or less means no record carried a positive heart rate.
		float maxPulse = 0;
		for(int i= 0; i< listPulse.size(); i++)
		{
			if(maxPulse < listPulse.get(i))
			{
				maxPulse = listPulse.get(i);
			}
		}
		// The whole pulse row is hidden instead of drawing an empty chart.
		if(maxPulse <= 0)
		{
			record_chart_pulse_line.setVisibility(View.GONE);
		}
		else
		{
			List<List<Float>> listAllLineDataPulse = new ArrayList<List<Float>>();
			List<Integer> listAllColorsPulse = new ArrayList<Integer>();
			listAllColorsPulse.add(Color.rgb(235, 74, 43));
			listAllLineDataPulse.add(listPulse);
			LineData lineDataPulse =null;
			lineDataPulse = recordMPAndroidChartData.getLineData(listAllLineDataPulse, listX, listAllColorsPulse);
			recordMPAndroidChartData.showChart(record_pace_chart_pulse, lineDataPulse, Color.rgb(250, 72, 34));
		}
		// Any list left empty replaces the loading text with chart_not_data on its chart.
		if(listSpeed.size() < 1) record_pace_chart_speed.setNoDataText(getResources().getString(R.string.chart_not_data));
		if(listStep.size() < 1) record_pace_chart_steps.setNoDataText(getResources().getString(R.string.chart_not_data));
		if(listIncline.size() < 1) record_pace_chart_incline.setNoDataText(getResources().getString(R.string.chart_not_data));
		if(listPulse.size() < 1) record_pace_chart_pulse.setNoDataText(getResources().getString(R.string.chart_not_data));
	}
	/**
	 * Same record splitting as the indoor parser, with three paths per record. Records with more
	 * than 5 fields are averaged over 50-unit distance steps like indoor data, but only when there
	 * are more than 50 records; otherwise every record becomes its own point. Records with 5 or
	 * fewer fields are always plotted one per record.
	 */
	private void getDataFromOutdoorSportData(String sportData)
	{
		String[] dextopWorkoutstr = sportData.split("\\],");
		if (dextopWorkoutstr.length < 2) return;
		List<Float> listSpeed = new ArrayList<Float>();
		List<Float> listStep = new ArrayList<Float>();
		List<Float> listIncline = new ArrayList<Float>();
		List<Float> listPulse = new ArrayList<Float>();
		List<String> listX = new ArrayList<String>();
		float mDistance = 0;
		float mSpeedTotal = 0;
		float mPulseTotal = 0;
		int mListDataNum = 0;
		for(int i = 0; i<dextopWorkoutstr.length; i++)
		{
			dextopWorkoutstr[i] = dextopWorkoutstr[i].replaceAll("\\[", "");
			dextopWorkoutstr[i] = dextopWorkoutstr[i].replaceAll("\\]\\]", "");
			String lineStr[] = dextopWorkoutstr[i].split(",");
			if (lineStr.length > 5)
			{
				// Short recordings keep every sample, and only recordings with more than 50
				// records are thinned by distance.
				if(dextopWorkoutstr.length > 50)
				{
					mListDataNum ++;
					if(setupUtil.isEnglishUnit()){
						mSpeedTotal = (float) (mSpeedTotal + (Float.valueOf(lineStr[mSpeedNum])/1.6093));
					}else {
						mSpeedTotal = mSpeedTotal + (Float.valueOf(lineStr[mSpeedNum]));
					}
					if(mHasHeartRate)
					{
						mPulseTotal = mPulseTotal + Float.valueOf(lineStr[mHeartRateNum]);
					}

					// Same 50-unit step rule as the indoor parser: speed and pulse are averaged
					// over the window, while steps and altitude come from the record that closes
					// it.
					if((Float.valueOf(lineStr[mDistanceNum])-mDistance) >= 50){
						mDistance = Float.valueOf(lineStr[mDistanceNum]);
						listSpeed.add(mSpeedTotal/mListDataNum);
						listPulse.add(mPulseTotal/mListDataNum);
						listStep.add(Float.valueOf(lineStr[mStepVNum]));
						if(mHasAltitude)
						{
							listIncline.add(Float.valueOf(lineStr[mAltitudeNum]));
						}
						else
						{
							listIncline.add((float) 0.0);
						}
						listX.add(String.format("%.2f",Float.valueOf(lineStr[mDistanceNum])/1000));
						mListDataNum = 0;
						mSpeedTotal=0;
						mPulseTotal=0;
					}
				}else{
					if(setupUtil.isEnglishUnit()){
						listSpeed.add(Float.valueOf(lineStr[mSpeedNum])/1.6093f);
					}else {
						listSpeed.add(Float.valueOf(lineStr[mSpeedNum]));
					}
					if(mHasHeartRate)
					{
						listPulse.add(Float.valueOf(lineStr[mHeartRateNum]));

					}
					else
					{
						// Recording a 0 pulse keeps this list the same length as the x labels, and
						// leaves the maximum at 0 so the pulse row is hidden.
						listPulse.add((float) 0.0);
					}
					listStep.add(Float.valueOf(lineStr[mStepVNum]));
					if(mHasAltitude)
					{
						listIncline.add(Float.valueOf(lineStr[mAltitudeNum]));
					}
					else
					{
						listIncline.add(0f);
					}
					listX.add(String.format("%.2f",Float.valueOf(lineStr[mDistanceNum])/1000));
				}
			}else{
				if(setupUtil.isEnglishUnit()){
					listSpeed.add(Float.valueOf(lineStr[mSpeedNum])/1.6093f);
				}else {
					listSpeed.add(Float.valueOf(lineStr[mSpeedNum]));
				}
				if(mHasHeartRate)
				{
					listPulse.add(Float.valueOf(lineStr[mHeartRateNum]));

				}
				else
				{
					listPulse.add((float) 0.0);
				}
				listStep.add(Float.valueOf(lineStr[mStepVNum]));
				if(mHasAltitude)
				{
					listIncline.add(Float.valueOf(lineStr[mAltitudeNum]));
				}
				else
				{
					listIncline.add(0f);
				}
				listX.add(String.format("%.2f",Float.valueOf(lineStr[mDistanceNum])/1000));
			}
		}

		List<List<Float>> listAllLineDataSpeed = new ArrayList<List<Float>>();
		List<Integer> listAllColorsSpeed = new ArrayList<Integer>();
		listAllColorsSpeed.add(Color.rgb(91, 145, 204));
		listAllLineDataSpeed.add(listSpeed);
		LineData lineDataSpeed =null;
		lineDataSpeed = recordMPAndroidChartData.getLineData(listAllLineDataSpeed, listX, listAllColorsSpeed);
		recordMPAndroidChartData.showChart(record_pace_chart_speed, lineDataSpeed, Color.rgb(91, 145, 204));
		List<List<Float>> listAllLineDataStep = new ArrayList<List<Float>>();
		List<Integer> listAllColorsStep = new ArrayList<Integer>();
		listAllColorsStep.add(Color.rgb(126, 190, 97));
		listAllLineDataStep.add(listStep);
		LineData lineDataStep =null;
		lineDataStep = recordMPAndroidChartData.getLineData(listAllLineDataStep,listX,listAllColorsStep);
		recordMPAndroidChartData.showChart(record_pace_chart_steps, lineDataStep, Color.rgb(126, 190, 97));
		List<List<Float>> listAllLineDataIncline = new ArrayList<List<Float>>();
		List<Integer> listAllColorsIncline = new ArrayList<Integer>();
		listAllColorsIncline.add(Color.rgb(227, 157, 80));
		listAllLineDataIncline.add(listIncline);
		LineData lineDataIncline =null;
		lineDataIncline = recordMPAndroidChartData.getLineData(listAllLineDataIncline, listX, listAllColorsIncline);
		recordMPAndroidChartData.showChart(record_pace_chart_incline, lineDataIncline, Color.rgb(227, 157, 80));
		// Same check as indoor: if no pulse value is above 0, the pulse row is hidden.
		float maxPulse = 0;
		for(int i= 0; i< listPulse.size(); i++)
		{
			if(maxPulse < listPulse.get(i))
			{
				maxPulse = listPulse.get(i);
			}
		}
		if(maxPulse <= 0)
		{
			record_chart_pulse_line.setVisibility(View.GONE);
		}
		else
		{
			List<List<Float>> listAllLineDataPulse = new ArrayList<List<Float>>();
			List<Integer> listAllColorsPulse = new ArrayList<Integer>();
			listAllColorsPulse.add(Color.rgb(235, 74, 43));
			listAllLineDataPulse.add(listPulse);
			LineData lineDataPulse =null;
			lineDataPulse = recordMPAndroidChartData.getLineData(listAllLineDataPulse, listX, listAllColorsPulse);
			recordMPAndroidChartData.showChart(record_pace_chart_pulse, lineDataPulse, Color.rgb(235, 74, 43));
		}
	}
	/**
	 * Sets which column of each record holds each value. For datatype "0" the layout is fixed:
	 * speed 0, altitude 1, steps 2, heart rate 3 and distance 5, with distance at 7 for types 10
	 * and above. Heart rate and altitude are never flagged as present in that case. Otherwise each
	 * code's position in the comma list becomes its column: "v,h,f,b,x,l" gives speed 0, altitude
	 * 1, steps 2, heart rate 3 and distance 5.
	 */
	public void getDataNum()
	{
		if(mDatatype.equals("0"))
		{
			mHeartRateNum = 3;
			mSpeedNum = 0;
			mDistanceNum = 5;
			mAltitudeNum = 1;
			mStepVNum = 2;
			if(Integer.valueOf(mType) >= 10)  //室内运动
			{
				mDistanceNum = 7;
			}
			Log.i("chart","datatype："+mDatatype);
		}
		else
		{
			Log.i("chart","datatype："+mDatatype);
			// A code that appears twice takes the later position, and a code that is absent keeps
			// the field's default index.
			String datestr[] = mDatatype.split(",");
			for(int i = 0; i< datestr.length; i++)
			{
				// Only "b" and "h" set presence flags, so heart rate and altitude are read only
				// when the datatype lists them.
				if(datestr[i].equals("b"))
				{
					mHeartRateNum = i;
					mHasHeartRate = true;
				}
				if(datestr[i].equals("h"))
				{
					mAltitudeNum = i;
					mHasAltitude = true;
				}
				if(datestr[i].equals("l"))
				{
					mDistanceNum = i;
				}
				if(datestr[i].equals("v"))
				{
					mSpeedNum = i;
				}
				if(datestr[i].equals("f"))
				{
					mStepVNum = i;
				}
			}
		}
	}
}
