/*
 * Shows the summary and day-by-day task list of a plan stored locally for the logged-in user.
 * onCreate reads the "detail_plan_pid" extra, then loads the plan's summary bean and task list
 * from two local database helpers keyed by user id and plan id. It fills the header texts, level
 * image, summed training time and the pinned-header list from them. Views are bound only in
 * findByID, which runs only when a user with a uid is logged in, so otherwise nothing on screen is
 * wired, not even the back button. Tapping a row opens TaskDetailPlanActivity with that day's
 * task, its 1-based day number and the total day count.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.base.BaseApplication;
import com.custom.HistoryListView;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dorlaria.adapter.TraningListAdapter;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NewUtitity;
import com.utils.SetupUtil;
import com.utils.Utility;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OverViewPlanActivity extends Activity implements View.OnClickListener {

	
	// 组件
	private TextView plan_name_tv;// 计划级别名称
	private TextView plan_estimated_time_tv;// 预计完成时间
	private TextView plan_training_days_tv;// 总训练天数tv
	private TextView plan_training_distance_tv;// 总训练距离tv
	private TextView plan_training_time_tv;// 总训练时长tv
	private TextView plan_distance_unit_tv;//距离单位

	private ImageView plan_level_image;
	
	private TraningListAdapter mTraningListAdapter;
	
	private TraningListBean traningListBean;
	
	/**
	 * Filled from the local database; row positions index into it both for the adapter and for
	 * click handling.
	 */
	private List<TraningTaskBean> traningTaskBeans = new ArrayList<TraningTaskBean>();
	
	private HistoryListView mListView;
	
	private SetupUtil mSetupUtil;
	
	private String pid = null;
	
	/**
	 * Format pattern loaded from resources in findByID; it stays null until then, hence the null
	 * check before use.
	 */
	private String plan_expected_time = null;
	

	// 返回
	private LinearLayout back_but;

	private CompetitionAsyncImageLoader competitionAsyncImageLoader;
	
	private PlanDetailInfo_db mPlanDetailInfo_db;
	
	private PlanDetailList_db mPlanDetailList_db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overview_plan);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		mSetupUtil = new SetupUtil(BaseApplication.getInstance());
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
		
		// Without this extra onCreate returns before any view is bound.
		pid = getIntent().getExtras().getString("detail_plan_pid");
		if(pid == null){
			return;
		}
		
		mPlanDetailInfo_db = new PlanDetailInfo_db(this);
		mPlanDetailList_db = new PlanDetailList_db(this);
		// Placeholder bean, replaced by the database result when a user is logged in.
		traningListBean = new TraningListBean();
		
		// 获取登陆过的用户名
		if (Utility.isLogin && (GetPerson.getInstance().getPerson(this) != null)
				&& (GetPerson.getInstance().getPerson(this).getUid() != null)) {
			traningListBean = mPlanDetailInfo_db.getPlanDetailInfoBean(GetPerson
					.getInstance().getPerson(this).getUid(),pid);
			
			// Must run before the setters below, since it binds every view and loads the
			// expected-time pattern.
			findByID();
			traningTaskBeans = mPlanDetailList_db.select(GetPerson
					.getInstance().getPerson(this).getUid(), pid);
			
			plan_name_tv.setText(traningListBean.getLevel());
			if(plan_expected_time != null) {
				// The plan's end time is substituted into the resource pattern.
				plan_estimated_time_tv.setText(String.format(plan_expected_time, traningListBean.getEndtime()));
			}
			plan_training_days_tv.setText(traningListBean.getCount());
			if(mSetupUtil.isEnglishUnit()){
				// The stored distance is treated as km and divided by 1.6093 for miles, shown to
				// two decimals: "10" gives 10 / 1.6093 = 6.2139, displayed "6.21 ".
				plan_training_distance_tv.setText(String.format("%.2f ", Float.valueOf(traningListBean.getDistance()).floatValue() / 1.6093));
				plan_distance_unit_tv.setText(getResources().getString(R.string.mi));
			}else{
				plan_training_distance_tv.setText(""+traningListBean.getDistance());
				plan_distance_unit_tv.setText(getResources().getString(R.string.km));
			}
			
			
			// A null or empty image name skips loading and shows icon1 directly.
			if(traningListBean.getImage()!=null&&!traningListBean.getImage().equals("")){
				 
				String url = NewUtitity.plan_image_url + traningListBean.getImage();

				// A non-null return is shown at once. On null, icon1 is shown and the callback
				// later sets whatever bitmap it is handed.
				Bitmap bitmap1 = competitionAsyncImageLoader.loadBitmap(url,
						new CompetitionAsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap imageDrawable,
									String imageUrl) {

								plan_level_image
										.setImageBitmap(imageDrawable);

							}
						});
				if (bitmap1 != null) {

					plan_level_image.setImageBitmap(bitmap1);
				} else {
					plan_level_image.setImageBitmap(Utils.readBitMap(
							OverViewPlanActivity.this, R.drawable.icon1));
				}
				}else{
					plan_level_image.setImageBitmap(Utils.readBitMap(
							OverViewPlanActivity.this, R.drawable.icon1));
				}
			// Inflated with the list as parent only for layout parameters (attach is false);
			// HistoryListView takes it as its pinned header.
			View headView = this.getLayoutInflater().inflate(R.layout.activity_traininlist_plan_item_head, mListView ,false);
			mListView.setPinnedHeader(headView);
			
			// Sums each task's time; null or the text "null" counts as zero, so "30", "null", "45"
			// give 75.
			int time = 0;
			for(int i = 0;i<traningTaskBeans.size();i++){
				if(traningTaskBeans.get(i).getTime() != null&&!traningTaskBeans.get(i).getTime().equals("null")){
					time += Integer.valueOf(traningTaskBeans.get(i).getTime()).intValue();
				}
				
			}
			
			plan_training_time_tv.setText(time+"");
			
			mTraningListAdapter = new TraningListAdapter(OverViewPlanActivity.this, traningTaskBeans);
			mListView.setAdapter(mTraningListAdapter);
			// The adapter also serves as the scroll listener, so it receives the list's scroll
			// events.
			mListView.setOnScrollListener(mTraningListAdapter);
			
			
		}
		
		
		
		
	}

	private void findByID() {
		plan_expected_time = getResources().getString(R.string.plan_expected_time);
		
		back_but = (LinearLayout) findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);

		plan_level_image = (ImageView) findViewById(R.id.plan_level_image);
		plan_name_tv = (TextView) findViewById(R.id.plan_name_tv);
		plan_estimated_time_tv = (TextView) findViewById(R.id.plan_estimated_time_tv);
		plan_training_days_tv = (TextView) findViewById(R.id.plan_training_days_tv);
		plan_training_distance_tv = (TextView) findViewById(R.id.plan_training_distance_tv);
		plan_distance_unit_tv = (TextView) findViewById(R.id.plan_distance_unit_tv);
		plan_training_time_tv = (TextView) findViewById(R.id.plan_training_time_tv);
		mListView = (HistoryListView) findViewById(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View paramView, int paramInt, long paramLong) {
						Intent intent = new Intent(OverViewPlanActivity.this,TaskDetailPlanActivity.class);
						Bundle bundle = new Bundle();
						//第几天
						bundle.putInt("plan_total_days", traningTaskBeans.size());
						// The 0-based row becomes a 1-based day number, so the first row is day 1
						// of traningTaskBeans.size() days.
						bundle.putInt("plan_which_days", paramInt+1);
						// putSerializable requires TraningTaskBean to be Serializable; the task
						// for the tapped row is the one sent.
						bundle.putSerializable("plan_traningTaskBeans",
								traningTaskBeans.get(paramInt));
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

	}

	@Override
	public void onClick(View v) {
		if (v == back_but) {
			this.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate.
		ActivityStackControlUtil.remove(this);

	}

}
