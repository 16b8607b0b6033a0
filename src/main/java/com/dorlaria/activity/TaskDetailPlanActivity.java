/*
 * Fills a read-only day view from the intent extras: a TraningTaskBean plus the day number and the
 * total day count. The comma-separated speed string is turned into a list of bar heights, which
 * TaskDetailAdapter shows in a GridView with one column per value. If the bean is missing, only
 * the back button is wired, and the layout keeps its default contents.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlaria.adapter.TaskDetailAdapter;
import com.dorlaria.bean.TraningTaskBean;
import com.sunny.R;
import com.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of a plan, read only: name, date, "day i/N", description and speed bars, shown as in
 * DetailPlanActivity.
 */
public class TaskDetailPlanActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_but;
	private List<Integer> speedList = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_taskdetail_plan);
		DisplayUtil.initSystemBar(this);
		back_but = (LinearLayout) findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		TraningTaskBean bean = (TraningTaskBean) bundle.getSerializable("plan_traningTaskBeans");
		if (bean == null) {
			// Without a bean, nothing below runs, so no text is set and the grid keeps its layout
			// state.
			return;
		}
		((TextView) findViewById(R.id.task_datetime_tv)).setText(getResources().getString(R.string.plan_few_days)
				+ bundle.getInt("plan_which_days") + "/" + bundle.getInt("plan_total_days") + getResources().getString(R.string.plan_day));
		((TextView) findViewById(R.id.task_date_tv)).setText(bean.getT());
		((TextView) findViewById(R.id.task_name_tv)).setText(bean.getName());
		// As in DetailPlanActivity, the description shows only for a task not started.
		TextView task_description_tv = (TextView) findViewById(R.id.task_description_tv);
		// The literal string "null" is treated like a real null. A task in any other state, or one
		// without a signature, has its description hidden.
		if ((bean.getState() == null || bean.getState().equals("null")) && bean.getSignature() != null) {
			task_description_tv.setText(bean.getSignature());
		} else {
			// INVISIBLE keeps the description's space in the layout, so the views below do not
			// move up.
			task_description_tv.setVisibility(View.INVISIBLE);
		}

		GridView task_datetime_listview = (GridView) findViewById(R.id.task_datetime_listview);
		if (bean.getV() == null || bean.getV().equals("null")) {
			// GONE removes the grid from the layout entirely when there are no speeds.
			task_datetime_listview.setVisibility(View.GONE);
		} else {
			// Speed v (km/h) times 20, one bar per value.
			for (String v : bean.getV().split(",")) {
				// "6.53,8" gives 130 and 160, because the cast truncates 130.6. A non-numeric or
				// empty piece, such as the leading one in ",6", makes Float.valueOf throw;
				// trailing empty pieces are dropped by split.
				speedList.add((int) (Float.valueOf(v) * 20));
			}
			// Setting one column per value puts all the bars in a single row.
			task_datetime_listview.setNumColumns(speedList.size());
			task_datetime_listview.setAdapter(new TaskDetailAdapter(this, speedList));
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back_but) {
			finish();
		}
	}
}
