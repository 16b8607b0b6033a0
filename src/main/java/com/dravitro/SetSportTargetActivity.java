/*
 * Lets the user pick an indoor-run goal on a scrolling wheel and stores it in static fields of
 * BLEUtility. BLEUtility.INDOORRUN_MODE chooses distance, time or calories. initData fills the
 * list and sets the preset text and start index, then setData binds them to the wheel. Wheel
 * change events keep selectText in step with the centred item and enlarge its label. Saving
 * converts selectText for the current mode, sets result code 1 and closes the activity.
 */
package com.dravitro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.custom.wheel.adapters.GoalTextAdapter;
import com.custom.wheel.views.OnWheelChangedListener;
import com.custom.wheel.views.OnWheelScrollListener;
import com.custom.wheel.views.WheelView;
import com.lib.bluetooth.utils.BLEUtility;
import com.sunny.R;
import com.utils.DisplayUtil;

import java.util.ArrayList;

public class SetSportTargetActivity extends Activity implements OnClickListener {
	private GoalTextAdapter mTargetAdapter;
	
	private WheelView mWheelView;
	private TextView mTitle;
	private TextView mUnit;

	/**
	 * Text sizes for the selected label and for the other labels, used both by the adapter and by
	 * setTextviewSize.
	 */
	private int maxTextSize = 48;
	private int minTextSize = 38;
	private int mCurrentItem;
	/**
	 * Passed to the wheel as its number of visible items.
	 */
	private int current = 360;
	private String selectText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity_sporttarget);
		DisplayUtil.initSystemBar(SetSportTargetActivity.this);
		initUI();
		initData();
	}
	
	private ArrayList<String> data = new ArrayList<String>();
	/**
	 * 初始化目标和数据
	 */
	private void initData() {
		if (BLEUtility.INDOORRUN_MODE == 1) {
			mTitle.setText(getResources().getString(
					R.string.indoor_sport_target_set_distance));
			
			if(BLEUtility.UNIT==0){
				mUnit.setText(getResources().getString(R.string.unit_f_km));
			}else{
				mUnit.setText(getResources().getString(R.string.mi));
			}
			selectText = "1.0";
			// i*5 is computed as an integer and then divided by 10.0, giving "0.5", "1.0" and so
			// on up to "100.0" in half steps; index 1 is "1.0", which matches selectText.
			for(int i = 1;i<=200;i++){
				data.add((""+i*5/10.0));
			}
			mCurrentItem = 1;
		} else if (BLEUtility.INDOORRUN_MODE == 2) {
			mTitle.setText(getResources().getString(
					R.string.indoor_sport_target_set_time));
			mUnit.setText(getResources().getString(R.string.minute));
			selectText =  "30";
			// Minutes from 5 to 360; index 25 is "30", which matches selectText.
			for(int i = 5;i<=360;i++){
				data.add(""+i);
			}
			mCurrentItem = 25;
		} else if (BLEUtility.INDOORRUN_MODE == 3) {
			mTitle.setText(getResources().getString(
					R.string.indoor_sport_target_set_calories));
			mUnit.setText(getResources().getString(
					R.string.indoor_map_calorie));
			selectText = "100";
			// Values from 50 to 2000 in steps of 10; index 5 is "100", which matches selectText.
			for(int i = 5;i<=200;i++){
				data.add(""+i*10);
			}
			mCurrentItem = 5;
		}
		// With any other mode the list stays empty and selectText stays null, and saving then
		// writes nothing.
		setData();
	}

	private void initUI() {
		findViewById(R.id.save_set).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title_text);
		mUnit = (TextView) findViewById(R.id.set_unit);
		mWheelView = (WheelView) findViewById(R.id.wheelView1);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;

		case R.id.save_set:// 确认

			if (BLEUtility.INDOORRUN_MODE == 1) {
				// The distance text times 1000, so "2.5" becomes 2500.
				BLEUtility.INDOORRUN_DISTANCE_DATA = (int) (1000l*Double.valueOf(selectText));
			} else if (BLEUtility.INDOORRUN_MODE == 2) {

				// Minutes times 60, so "30" becomes 1800.
				BLEUtility.INDOORRUN_TIME_DATA = Integer.valueOf(selectText)*60;
			} else if (BLEUtility.INDOORRUN_MODE == 3) {
				BLEUtility.INDOORRUN_CALORIE_DATA = Integer.valueOf(selectText);
			}
			
			// Result code 1 tells the caller a goal was saved; the back button finishes without
			// setting a result.
			setResult(1);
			finish();
			break;
		}
	}

	/**
	 * 设置数值
	 */
	private void setData() {

		mTargetAdapter = new GoalTextAdapter(this, data , mCurrentItem,
				maxTextSize, minTextSize);
		mWheelView.setVisibleItems(current);
		mWheelView.setViewAdapter(mTargetAdapter);
		// The start item is set before changeListener adds the listeners, so selectText relies on
		// the value preset in initData.
		mWheelView.setCurrentItem(mCurrentItem);
		changeListener();
	}

	/**
	 * 滚轮
	 */
	private void changeListener() {
		mWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String currentText = (String) mTargetAdapter.getItemText(wheel
						.getCurrentItem());

				setTextviewSize(currentText, mTargetAdapter);
				setSelect(currentText);

			}
		});
		// Reapplies the sizes when scrolling stops but leaves selectText alone, so the saved value
		// comes only from change events.
		mWheelView.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				String currentText = (String) mTargetAdapter.getItemText(wheel
						.getCurrentItem());
				setTextviewSize(currentText, mTargetAdapter);
			}
		});
	}

	/**
	 * 滚动时，对当前选中的项进行更改大小
	 * 
	 * @param curriteItem
	 *            当前选中的文字
	 * @param adapter
	 *            数据源
	 */
	public void setTextviewSize(String curriteItem, GoalTextAdapter adapter) {
		// Each cached label whose text equals the selection gets maxTextSize (48), and every other
		// label gets minTextSize (38).
		ArrayList<View> arrayList = adapter.getTestViews();
		int size = arrayList.size();
		for (int i = 0; i < size; i++) {
			TextView textvew = (TextView) arrayList.get(i);
			String currentText = textvew.getText().toString();
			if (curriteItem.equals(currentText)) {
				textvew.setTextSize(maxTextSize);
			} else {
				textvew.setTextSize(minTextSize);
			}
		}
	}

	/**
	 * 设置目标值
	 * 
	 * @param currrentItem
	 *            当前选中的文字
	 */
	public void setSelect(String currrentItem) {
		selectText = currrentItem;
	}

}
