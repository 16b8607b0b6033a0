/*
 * Shows a label followed by the installed version name and closes on the back button; while open
 * it sits in the ActivityStackControlUtil list.
 */
package com.me.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;

/**
 * About screen: the app's name and installed version.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// Stays empty when the package lookup fails, so the label then appears with no version
		// after it.
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version_number) + version);
	}

	@Override
	public void onClick(View v) {
		// back_btn is the only view given this listener, so every click closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
}
