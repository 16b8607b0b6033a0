/*
 * Shows seven start days for a plan level, beginning today, as formatted strings. Tapping one
 * starts TrainingListPlanActivity with the two plan ids and the chosen string under request code
 * 3. When that activity returns result 3, this one finishes with result 2. The activity adds
 * itself to ActivityStackControlUtil in onCreate and removes itself in onDestroy.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Start day of the chosen plan level: today or one of the next six days. The day goes to
 * TrainingListPlanActivity as "yyyy-MM-dd weekday" (it keeps the first 11 characters).
 */
public class StartTimePlanActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_but;
	private List<String> dayList = new ArrayList<String>();
	private String level_pid = null;
	private String choose_pid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starttime_plan);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		back_but = (LinearLayout) findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);
		// The intent must carry extras; if getExtras() returns null, this throws. A missing key
		// only yields a null id.
		level_pid = getIntent().getExtras().getString("choose_level_plan_id");
		choose_pid = getIntent().getExtras().getString("choose_plan_id");

		// EEEE writes the full weekday name in the default locale. The "yyyy-MM-dd" part plus the
		// following space is exactly 11 characters.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd EEEE");
		Calendar calendar = Calendar.getInstance();
		// Each pass formats the current day and then adds one day. Adding to DAY_OF_MONTH rolls
		// over month and year ends, so index 0 is today and index 6 is six days later.
		for (int i = 0; i < 7; i++) {
			dayList.add(sdf.format(calendar.getTime()));
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		ListView mListView = (ListView) findViewById(R.id.start_time_listview);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, dayList));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int which, long paramLong) {
				Intent intent = new Intent(StartTimePlanActivity.this, TrainingListPlanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("choose_level_plan_id", level_pid);
				bundle.putString("choose_plan_id", choose_pid);
				// which is the tapped list position, and the adapter was built from dayList, so it
				// indexes the same string.
				bundle.putString("selecte_data_plan", dayList.get(which));
				intent.putExtras(bundle);
				startActivityForResult(intent, 3);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3: the plan was started (or none is open); LevelPlanActivity passes 2 on.
		if (requestCode == 3 && resultCode == 3) {
			// The result intent carries no data; only the code 2 tells the caller the plan was
			// started.
			setResult(2, new Intent());
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Finishing without setResult hands the caller RESULT_CANCELED.
		if (v == back_but) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
}
