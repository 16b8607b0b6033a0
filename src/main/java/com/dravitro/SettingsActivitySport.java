package com.dravitro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.custom.SwitchButton;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.SetupUtil;

/**
 * Settings reachable during a run: keeping the screen on. The run screen starts it for a result
 * and re-reads SetupUtil.isHighlight() when it returns.
 */
public class SettingsActivitySport extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private SetupUtil setupUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_sport);
		DisplayUtil.initSystemBar(this);
		setupUtil = new SetupUtil(this);
		SwitchButton highlight_switch = (SwitchButton) findViewById(R.id.highlight_switch);
		highlight_switch.setChecked(setupUtil.isHighlight());
		// Attached after setChecked: setHighlight toggles, so only the user's changes may call it.
		highlight_switch.setOnCheckedChangeListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setupUtil.setHighlight();
	}
}
