/*
 * Main screen: a menu button opens the side drawer that holds LeftFragment, and the start-workout
 * button opens the indoor workout screen only for a logged-in user. Creation also starts the
 * first-run guide and an update check. The activity joins the ActivityStackControlUtil list on
 * create and leaves it on destroy, so finishProgram can close it in between.
 */
package com.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;

import com.dravitro.IndoorMainActivity;
import com.me.model.UpdateManager;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GuideUtil;
import com.utils.Utility;

/**
 * The main screen: LeftFragment as the side menu, the start-workout entry, the first-run guide and the
 * update check.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		DisplayUtil.initSystemBar(this);
		setContentView(R.layout.activity_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		findViewById(R.id.main_menu_btn).setOnClickListener(this);
		findViewById(R.id.main_start_workout).setOnClickListener(this);
		// Only on a fresh start: after a recreation the fragment manager restores LeftFragment
		// itself, and replacing again would build a second instance.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_left_menu, new LeftFragment()).commit();
		}
		GuideUtil.getInstance().initGuide(this, (ViewStub) findViewById(R.id.main_guide_stub),
				GuideUtil.ACTIVITY_MAIN);
		new UpdateManager(this).checkUpdate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_menu_btn:
			drawerLayout.openDrawer(GravityCompat.START);
			break;
		case R.id.main_start_workout:
			// Utility.isLogin is read on every tap, so a login made after this screen opened
			// counts from the next tap on.
			if (Utility.isLogin) {
				startActivity(new Intent(this, IndoorMainActivity.class));
			} else {
				DialogUtil.beginNoLoginNew(this);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Taking the activity out of the shared list stops finishProgram from finishing an
		// activity that is already gone.
		ActivityStackControlUtil.remove(this);
		super.onDestroy();
	}
}
