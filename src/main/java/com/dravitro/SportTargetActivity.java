/*
 * Writes the tapped target into the static BLEUtility.INDOORRUN_MODE before opening the value
 * screen, and keeps the previous mode in oldMode. When the value screen returns any result other
 * than 1, the previous mode is put back.
 */
package com.dravitro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.lib.bluetooth.utils.BLEUtility;
import com.sunny.R;
import com.utils.DisplayUtil;

/**
 * Chooses the run's target: none, distance, time or calories. A target opens
 * SetSportTargetActivity for its value; leaving that without saving keeps the former mode.
 */
public class SportTargetActivity extends Activity implements OnClickListener {
	/**
	 * Saved again on every tap, so it holds the mode in force just before the latest choice.
	 */
	private int oldMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_target);
		DisplayUtil.initSystemBar(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.target_none).setOnClickListener(this);
		findViewById(R.id.target_distance).setOnClickListener(this);
		findViewById(R.id.target_time).setOnClickListener(this);
		findViewById(R.id.target_calories).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		oldMode = BLEUtility.INDOORRUN_MODE;
		switch (v.getId()) {
		case R.id.target_none:
			// Choosing no target needs no value, so the screen closes at once.
			BLEUtility.INDOORRUN_MODE = 0;
			finish();
			return;
		case R.id.target_distance:
			BLEUtility.INDOORRUN_MODE = 1;
			break;
		case R.id.target_time:
			BLEUtility.INDOORRUN_MODE = 2;
			break;
		case R.id.target_calories:
			BLEUtility.INDOORRUN_MODE = 3;
			break;
		default:
			// The back button lands here and leaves the mode unchanged.
			finish();
			return;
		}
		startActivityForResult(new Intent(this, SetSportTargetActivity.class), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetSportTargetActivity returns 1 on save
		if (resultCode == 1) {
			finish();
		} else {
			// For example, with mode 2 set, tapping distance sets 1; backing out of the value
			// screen restores 2.
			BLEUtility.INDOORRUN_MODE = oldMode;
		}
	}
}
