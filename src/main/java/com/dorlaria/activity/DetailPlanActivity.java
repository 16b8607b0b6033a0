/*
 * Shows one training plan for the signed-in user. onCreate loads the plan header and its ordered
 * task list through PlanDetailInfo_db and PlanDetailList_db, keyed by user id and plan_pid. It
 * builds index-aligned date and state lists for a WeekCalendar and computes a completion
 * percentage and week-of-year bounds that drive the calendar's previous/next arrows. Every date
 * selection goes through setWeekCalendarData, which loads that day's task and lets setViewData
 * fill the views and set runningState. onClick reads runningState to either start a run, via BLE,
 * adapter, login and connection checks, or jump back to the opening date.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.lib.bluetooth.service.BaseBleService;
import com.dorlaria.adapter.TaskDetailAdapter;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
import com.dorlaria.custom.MyplanDetailMorePopup;
import com.dorlaria.custom.weekcalendar.utils.WeekCalendarUtil;
import com.dorlaria.custom.weekcalendar.view.WeekCalendar;
import com.dravitro.IndoorConnectedActivity;
import com.dravitro.IndoorMainActivity;
import com.dravitro.custom.IsOpenBluDialog;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Also acts as its own click listener; onClick tells the back button, the more button and the
 * action button apart by view identity.
 */
public class DetailPlanActivity extends Activity implements View.OnClickListener{
	
	private PlanDetailInfo_db mPlanDetailInfo_db;
	private PlanDetailList_db mPlanDetailList_db; 
	/**
	 * Key read from the launching intent; every database lookup and the more popup use it.
	 */
	private String plan_pid;
	private LinearLayout back_but;	
	private LinearLayout more_linear;
	private LinearLayout which_day_linear;
	private TextView plan_complete_degree_tv;
	private ProgressBar plan_progressbar;
	private WeekCalendar weekCalendar;	
	private TextView task_name_tv;
	private TextView task_datetime_tv;
	private TextView task_description_tv;
	private GridView task_datetime_listview;
	/**
	 * Handed to TaskDetailAdapter once in findById and afterwards only cleared and refilled in
	 * place, each refill followed by notifyDataSetChanged, so the list object must not be
	 * replaced.
	 */
	private List<Integer> speedList = new ArrayList<Integer>();
	private TaskDetailAdapter mTaskDetailAdapter;
	private TextView plan_name_title_tv;
	private TextView plan_begin_implement_tv;
	
	
	private TraningListBean traningListBean;
	/**
	 * Task of the most recently selected date; it is overwritten on every selection, and
	 * startIndoorActivity sends it on or returns when it is null.
	 */
	private TraningTaskBean mTraningTaskBean;
	/**
	 * traningTaskBeans, dateList and stateList are index-aligned: entry i of each describes the
	 * same task, which the progress code and the "day i+1 of n" text depend on.
	 */
	private List<TraningTaskBean> traningTaskBeans = new ArrayList<TraningTaskBean>();
	private List<String> dateList = new ArrayList<String>();
	
	/**
	 * Set in findById as yyyy-MM-dd and compared to task dates as plain strings, so task dates
	 * must use the same format.
	 */
	private String todayDate = null;
	
	/**对日历的操作所用方式**/
	int currentWeek;
	int firthWeek;
	int lastWeek;
	int currentPlanWeek;
	
	/**计划的首尾日期**/
	String firthDay;
	String lastDay;
	
	/**
	 * Week count of the first task's year; used only when a plan crosses a year end.
	 */
	int totalYearWeek;
	int toatalWeek;
	private List<String> stateList = new ArrayList<String>();
	
	private int runningState = 0;//0代表只显示开始实施  1代表可以进行跑步  2代表点击可以回到当天
	
	/**
	 * Positive values are treated everywhere as the plan not having started yet; the initial -100
	 * keeps that false when there are no tasks.
	 */
	double firthPlanDay = -100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_plan);
		DisplayUtil.initSystemBar(this);
		mPlanDetailInfo_db = new PlanDetailInfo_db(this);
		mPlanDetailList_db = new PlanDetailList_db(this);		
		
		// Without plan_pid nothing is loaded or bound, and the screen shows the bare inflated
		// layout.
		Bundle bundle = getIntent().getExtras();
		 plan_pid = bundle.getString("plan_pid");
		if (plan_pid == null) {
			return;
		}
		
		// The header must be loaded before findById, which reads its level for the title.
		traningListBean = mPlanDetailInfo_db.getPlanDetailInfoBean(GetPerson.getInstance().getPerson(DetailPlanActivity.this).getUid(), plan_pid);
		traningTaskBeans.addAll(mPlanDetailList_db.select(GetPerson.getInstance().getPerson(DetailPlanActivity.this).getUid(), plan_pid));
		
		// findById also sets todayDate, so it has to run before firthPlanDay and every other date
		// comparison below.
		findById();
		
		if (traningTaskBeans.size()>0) {
			firthPlanDay = DateTimeUtils.getDateSubtractiveDays(traningTaskBeans.get(0).getT(), todayDate);
		}
		
		
		dateList.clear();
		stateList.clear();		
		if (traningTaskBeans.size()>0) {
			for (int i = 0; i < traningTaskBeans.size(); i++) {
				dateList.add(traningTaskBeans.get(i).getT());
				
				
				// A missing state and the literal text "null" are both treated as not started.
				if (traningTaskBeans.get(i).getState() == null||traningTaskBeans.get(i).getState().equals("null")) {
					stateList.add("2");///用于判断当前的日历0.正在进行  1.已完成  2.未开始
				}else {
					stateList.add(traningTaskBeans.get(i).getState());///用于判断当前的日历0.正在进行  1.已完成  2.未开始
				}
			}
			Log.i("iiiiidateList", dateList.toString());  
			
			if (firthPlanDay>0) {				
				weekCalendar.setFirstSelectDay(traningTaskBeans.get(0).getT());
			}else {
				weekCalendar.setFirstSelectDay(todayDate);
			}
			
			weekCalendar.setSelectDates(dateList);/////设置小点的日期
			weekCalendar.setSelectState(stateList);/////设置小点的状态 0.正在进行  1.已完成  2.未开始
			// The first and last entries are taken as the plan's bounds, so the task list is
			// expected in date order.
			weekCalendar.setFirstDay(dateList.get(0));
			weekCalendar.setLastDay(dateList.get(dateList.size()-1));
		}
		
		// With no tasks the method stops here: no progress, no week bounds and no date or swipe
		// listeners are set up.
		if (dateList.size()<=0) {
			return;
		}
		
		/**设置计划的完成度**/
		 for (int i = 0; i < dateList.size(); i++) {
			if (todayDate.equals(dateList.get(i))) {
				Log.i("iiiiimProgress22", i+"--");
				Log.i("iiiiimProgress33", dateList.size()+"--");
				
				if (traningTaskBeans.get(i).getState() != null) {
					if (traningTaskBeans.get(i).getState().equals("1")) {
						double d = Arith.round(Double.valueOf((i+1)*100)/dateList.size(), 1);///保留一位小数;
						// String.valueOf of a value between 0 and 100 always contains a dot, so
						// index 1 exists; a zero decimal is dropped, while 33.3 is shown as is.
						if (String.valueOf(d).split("\\.")[1].equals("0")) {
							plan_complete_degree_tv.setText(String.valueOf(d).split("\\.")[0]+"%");
						}else {							
							plan_complete_degree_tv.setText(d+"%");
						}
						plan_progressbar.setMax(100);
						plan_progressbar.setProgress((int)d);
					}else {
						double d = Arith.round(Double.valueOf(i*100)/dateList.size(), 1);///保留一位小数;
						if (String.valueOf(d).split("\\.")[1].equals("0")) {
							plan_complete_degree_tv.setText(String.valueOf(d).split("\\.")[0]+"%");
						}else {							
							plan_complete_degree_tv.setText(d+"%");
						}
						plan_progressbar.setMax(100);
						plan_progressbar.setProgress((int)d);
					}
				}else {
					double d = Arith.round(Double.valueOf(i*100)/dateList.size(), 1);///保留一位小数;
					if (String.valueOf(d).split("\\.")[1].equals("0")) {
						plan_complete_degree_tv.setText(String.valueOf(d).split("\\.")[0]+"%");
					}else {							
						plan_complete_degree_tv.setText(d+"%");
					}
					plan_progressbar.setMax(100);
					plan_progressbar.setProgress((int)d);
				}
				
				break;
			}
		}
		 
		firthDay = dateList.get(0);
		lastDay = dateList.get(dateList.size()-1);
		
		firthWeek = WeekCalendarUtil.getWeekOfYear(firthDay);
		lastWeek = WeekCalendarUtil.getWeekOfYear(lastDay);
		// The week the calendar opens on: the first task's for a plan not started yet, else today's.
		currentWeek = WeekCalendarUtil.getWeekOfYear(firthPlanDay>0 ? firthDay : todayDate);
		
		// The year is the first four characters of the yyyy-MM-dd first day.
		totalYearWeek = WeekCalendarUtil.getWeekNumByYear(Integer.valueOf(firthDay.substring(0, 4)));
		
		// When the last week number is below the first, the plan runs across a year end. Example:
		// firthWeek 50, lastWeek 2, totalYearWeek 52 gives toatalWeek 2+52-50+1 = 5, and a current
		// week of 1 gives currentPlanWeek 1+52-50+1 = 4.
		if (lastWeek < firthWeek) {
			if (currentWeek < firthWeek) {
				currentPlanWeek = currentWeek + totalYearWeek - firthWeek +1;
			}else {
				currentPlanWeek= currentWeek - firthWeek +1;
			}
			toatalWeek = lastWeek + totalYearWeek - firthWeek +1;			
			// In the year-crossing case the first week hides the previous arrow; a week below
			// firthWeek lies in the second year and hides the next arrow only when it is the last
			// week.
			if (currentWeek == firthWeek) {
				weekCalendar.setIsPlanShowLastWeek(false);
				weekCalendar.setIsPlanShowNextWeek(true);
			}else if(currentWeek<firthWeek){
				weekCalendar.setIsPlanShowLastWeek(true);
				weekCalendar.setIsPlanShowNextWeek(currentWeek != lastWeek);
			}else {
				weekCalendar.setIsPlanShowLastWeek(true);
				weekCalendar.setIsPlanShowNextWeek(true);
			}			
		}else {
			// Same-year plan. Example: weeks 10 to 13 give toatalWeek 4, and current week 11 gives
			// currentPlanWeek 2, the 1-based position of the shown week within the plan.
			currentPlanWeek= currentWeek - firthWeek +1;
			toatalWeek = lastWeek - firthWeek +1;
			
			// If the opening week lies outside the plan's weeks, neither arrow flag is set here
			// and the calendar keeps whatever values it had.
			if(currentWeek>firthWeek&&currentWeek<lastWeek){
				weekCalendar.setIsPlanShowLastWeek(true);
				weekCalendar.setIsPlanShowNextWeek(true);				
			}else {
				if (currentWeek == firthWeek) {
					weekCalendar.setIsPlanShowLastWeek(false);
					weekCalendar.setIsPlanShowNextWeek(true);					
				}else if(currentWeek == lastWeek) {
					weekCalendar.setIsPlanShowLastWeek(true);
					weekCalendar.setIsPlanShowNextWeek(false);				
				}
			}
		}
		
		
		// Loads the same date that setFirstSelectDay selected above, so the views match the
		// highlighted day.
		if (firthPlanDay>0) {
			setWeekCalendarData(dateList,traningTaskBeans.get(0).getT());
		}else {
			setWeekCalendarData(dateList,todayDate);
		}
		
		
		weekCalendar.setOnDateClickListener(new WeekCalendar.OnDateClickListener() {			
			@Override
			public void onDateClick(String data) {
				setWeekCalendarData(dateList,data);		
			}
		});
		
		// Swipes only move currentPlanWeek and toggle the arrows; no task data is reloaded until a
		// date is tapped.
		weekCalendar.setSwipeGestureListener(new WeekCalendar.onSwipeGestureListener() {			
			@Override
			public void onRightSwipe() {
				weekCalendar.setIsPlanShowNextWeek(true);
				// Right swipe goes one week back. Example: at week 2 of 4 it becomes 1 and hides
				// the previous arrow; a value that drops to 0 is put back to 1 by the increment.
				currentPlanWeek--;	
				if (currentPlanWeek > 1 &&currentPlanWeek<=toatalWeek) {
						weekCalendar.setIsPlanShowLastWeek(true);
				}else {
					weekCalendar.setIsPlanShowLastWeek(false);
					if (currentPlanWeek == 1) {
						currentPlanWeek = 1;
					}else {
						currentPlanWeek++;
					}
				}
					
				Log.i("iiiiiis第几周",currentPlanWeek+"--从左往右滑");
				Log.i("iiiiiis总共几周",toatalWeek+"--从左往右滑");
			}		
			
			@Override
			public void onLeftSwipe() {
				weekCalendar.setIsPlanShowLastWeek(true);
				// Left swipe goes one week forward. Example: at week 3 of 4 it becomes 4 and hides
				// the next arrow; a value that passes toatalWeek is pulled back by the decrement.
				currentPlanWeek++;
				
				if (currentPlanWeek < toatalWeek&&currentPlanWeek>=1) {
					weekCalendar.setIsPlanShowNextWeek(true);
				}else {
					weekCalendar.setIsPlanShowNextWeek(false);
					if (currentPlanWeek == toatalWeek) {
						currentPlanWeek = toatalWeek;
					}else {
						currentPlanWeek--;	
					}
				}

				
				Log.i("iiiiiis第几周",currentPlanWeek+"--从右往左滑");
				Log.i("iiiiiis总共几周",toatalWeek+"--从右往左滑");
			}
		});
		
		
	}
	
	private void findById() {		
		// SimpleDateFormat uses the device's default time zone, so today is the local calendar
		// day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(System.currentTimeMillis());
		todayDate = sdf.format(date).toString();
		
		back_but = (LinearLayout)findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);	
		
		more_linear = (LinearLayout)findViewById(R.id.more_linear);
		more_linear.setOnClickListener(this);;
		
		/**显示哪一天**/
		which_day_linear = (LinearLayout)findViewById(R.id.which_day_linear);
		which_day_linear.setVisibility(View.VISIBLE);
		plan_complete_degree_tv = (TextView)findViewById(R.id.plan_complete_degree_tv);
		plan_progressbar = (ProgressBar)findViewById(R.id.plan_progressbar);
		
		weekCalendar = (WeekCalendar)findViewById(R.id.week_calendar);

		
		/**显示任务的底下内容**/
		task_name_tv = (TextView)findViewById(R.id.task_name_tv);
		task_name_tv.setVisibility(View.VISIBLE);
		task_datetime_tv = (TextView)findViewById(R.id.task_datetime_tv);
		
		task_description_tv = (TextView)findViewById(R.id.task_description_tv);
		task_description_tv.setVisibility(View.VISIBLE);
		task_datetime_listview = (GridView)findViewById(R.id.task_datetime_listview);
		task_datetime_listview.setVisibility(View.VISIBLE);
		
		mTaskDetailAdapter = new TaskDetailAdapter(DetailPlanActivity.this, speedList);
		task_datetime_listview.setAdapter(mTaskDetailAdapter);
		
		plan_name_title_tv = (TextView)findViewById(R.id.plan_name_title_tv);
		
		// traningListBean must already be loaded; the title keeps its layout text when the level
		// is null or empty.
		if (traningListBean.getLevel() != null&&!traningListBean.getLevel().equals("")) {
			plan_name_title_tv.setText(traningListBean.getLevel());
		}
		
		/**底下的操作**/
		plan_begin_implement_tv = (TextView)findViewById(R.id.plan_begin_implement_tv);
		plan_begin_implement_tv.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Funnel for every date change: the initial load, a date tap and the return to today.
	 */
	private void setWeekCalendarData(List<String> selectDateList,String selectDate){

		// Recreates the helper only if the field is unset.
		if (mPlanDetailList_db == null) {
			mPlanDetailList_db = new PlanDetailList_db(this);
		}
		
		// The lookup runs even for dates without a task, and its result replaces mTraningTaskBean
		// in every case.
		mTraningTaskBean = mPlanDetailList_db.getTraningTaskBean(GetPerson.getInstance().getPerson(DetailPlanActivity.this).getUid(), plan_pid, selectDate);
		
		setViewData(mTraningTaskBean,selectDate,selectDateList);
	}
	
	/**判断选择的日期是否有训练任务**/
	private void setViewData(TraningTaskBean traningTaskBean,String selectDate,List<String> selectDateList){

		// Membership is a substring test on the comma-joined dates, so any selectDate that appears
		// inside that text counts as a task day. In this branch traningTaskBean is dereferenced,
		// so the lookup must return a bean for each listed date.
		if (listToString(selectDateList).contains(selectDate)) {///有训练任务
			
			if (firthPlanDay>0) {///日期没到,还未开始跑步
				which_day_linear.setVisibility(View.VISIBLE);	
				
				if (traningTaskBean.getName() != null&&!traningTaskBean.getName().equals("")) {
					task_name_tv.setVisibility(View.VISIBLE);
					task_name_tv.setText(traningTaskBean.getName());	
				}
				
				// The description is visible only for a task with no state and a non-empty
				// signature; once a state exists it is hidden, though its text is still set.
				if (traningTaskBean.getState() == null || traningTaskBean.getState().equals("null")) {///还没开始
					if (traningTaskBean.getSignature() != null&&!traningTaskBean.getSignature().equals("")) {
						task_description_tv.setVisibility(View.VISIBLE);
						task_description_tv.setText(traningTaskBean.getSignature());	
					}else {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText("");	
					}
					
					
				}else {
					if (traningTaskBean.getSignature() != null&&!traningTaskBean.getSignature().equals("")) {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText(traningTaskBean.getSignature());	
					}else {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText("");	
					}
				}
				
				
				// Shows the date's 1-based position among all tasks. Example: the third date of 20
				// shows plan_few_days, then "3/20", then plan_day.
				for (int i = 0; i < dateList.size(); i++) {
					if (selectDate.equals(dateList.get(i))) {
						task_datetime_tv.setText(getResources().getString(R.string.plan_few_days)+(i+1)+"/"+traningTaskBeans.size()+getResources().getString(R.string.plan_day));
						break;
					}
				}
				
				
				/**设置速度网格**/
				speedList.clear();
				// A missing or "null" speed string hides the grid; otherwise it gets one column
				// per parsed value.
				if (traningTaskBean.getV() ==null||traningTaskBean.getV().equals("null")) {
					task_datetime_listview.setVisibility(View.GONE);/////没有速度序列时隐藏
				}else {
					task_datetime_listview.setVisibility(View.VISIBLE);
					speedList.addAll(stringToListfloat(traningTaskBean.getV()));//速度变化
					task_datetime_listview.setNumColumns(speedList.size());
					mTaskDetailAdapter.notifyDataSetChanged();
				}
				

				// Before the plan starts, the button is always the grey "will begin" label and runs
				// nothing.
				plan_begin_implement_tv.setVisibility(View.VISIBLE);
				runningState = 0;
				
				plan_begin_implement_tv.setVisibility(View.VISIBLE);
				plan_begin_implement_tv.setText(getResources().getString(R.string.plan_will_begin));
				plan_begin_implement_tv.setBackgroundColor(Color.rgb(220, 220, 220));
				
				
			}else {
				which_day_linear.setVisibility(View.VISIBLE);	
				
				if (traningTaskBean.getName() != null&&!traningTaskBean.getName().equals("")) {
					task_name_tv.setVisibility(View.VISIBLE);
					task_name_tv.setText(traningTaskBean.getName());	
				}

				if (traningTaskBean.getState() == null || traningTaskBean.getState().equals("null")) {///还没开始
					if (traningTaskBean.getSignature() != null&&!traningTaskBean.getSignature().equals("")) {
						task_description_tv.setVisibility(View.VISIBLE);
						task_description_tv.setText(traningTaskBean.getSignature());	
					}else {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText("");	
					}
					
					
				}else {
					if (traningTaskBean.getSignature() != null&&!traningTaskBean.getSignature().equals("")) {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText(traningTaskBean.getSignature());	
					}else {
						task_description_tv.setVisibility(View.INVISIBLE);
						task_description_tv.setText("");	
					}
				}
									
				for (int i = 0; i < dateList.size(); i++) {
					if (selectDate.equals(dateList.get(i))) {
						task_datetime_tv.setText(getResources().getString(R.string.plan_few_days)+(i+1)+"/"+traningTaskBeans.size()+getResources().getString(R.string.plan_day));
						break;
					}
				}

				/**设置速度网格**/
				speedList.clear();
				if (traningTaskBean.getV() ==null||traningTaskBean.getV().equals("null")) {
					task_datetime_listview.setVisibility(View.GONE);/////没有速度序列时隐藏
				}else {
					task_datetime_listview.setVisibility(View.VISIBLE);
					speedList.addAll(stringToListfloat(traningTaskBean.getV()));//速度变化
					task_datetime_listview.setNumColumns(speedList.size());
					mTaskDetailAdapter.notifyDataSetChanged();
				}
				
				plan_begin_implement_tv.setVisibility(View.VISIBLE);

				// Today with state "0" gives the red train button and runningState 1, and state
				// "1" gives the grey complete label and runningState 0. Without a state the button
				// is hidden and runningState is left as it was.
				if (todayDate.equals(selectDate)) {
					
					if (traningTaskBean.getState() != null&&!traningTaskBean.getState().equals("null")) {
						if (traningTaskBean.getState().equals("0")) {
							plan_begin_implement_tv.setVisibility(View.VISIBLE);
							plan_begin_implement_tv.setText(getResources().getString(R.string.plan_go_traning));	
							plan_begin_implement_tv.setBackgroundColor(Color.rgb(233, 1, 17));
							runningState = 1;
						}else if (traningTaskBean.getState().equals("1")){
							plan_begin_implement_tv.setVisibility(View.VISIBLE);
							plan_begin_implement_tv.setText(getResources().getString(R.string.plan_complete));	
							plan_begin_implement_tv.setBackgroundColor(Color.rgb(220, 220, 220));
							runningState = 0;
						}
					}else {
						plan_begin_implement_tv.setVisibility(View.INVISIBLE);
					}
					
					
				}else {
					// Uses the same positive-difference test as firthPlanDay, so this branch
					// covers dates after today. It offers the return to today only when the task
					// already has a state.
					if (DateTimeUtils.getDateSubtractiveDays(selectDate, todayDate)>0) {
						if (traningTaskBean.getState() == null||traningTaskBean.getState().equals("null")) {					
							plan_begin_implement_tv.setVisibility(View.INVISIBLE);
							runningState = 0;
						}else {
							plan_begin_implement_tv.setVisibility(View.VISIBLE);
							plan_begin_implement_tv.setBackgroundColor(Color.rgb(233, 1, 17));
							plan_begin_implement_tv.setText(getResources().getString(R.string.plan_comback_today));	
							runningState = 2;
						}	
					}else {

						// Other dates: a task in state "0" can still be run, with a blue button
						// instead of today's red.
						if (traningTaskBean.getState() != null&&!traningTaskBean.getState().equals("null")) {
							if (traningTaskBean.getState().equals("0")) {
								plan_begin_implement_tv.setVisibility(View.VISIBLE);
								plan_begin_implement_tv.setText(getResources().getString(R.string.plan_go_traning));	
								plan_begin_implement_tv.setBackgroundColor(Color.rgb(94, 175, 254));
								runningState = 1;
							}else if (traningTaskBean.getState().equals("1")){
								plan_begin_implement_tv.setVisibility(View.VISIBLE);
								plan_begin_implement_tv.setText(getResources().getString(R.string.plan_complete));	
								plan_begin_implement_tv.setBackgroundColor(Color.rgb(220, 220, 220));
								runningState = 0;
							}
						}else {
							plan_begin_implement_tv.setVisibility(View.INVISIBLE);
							runningState = 0;
						}
					}
					
				}

			}
			
		}else {///没有训练任务
			// Dates without a task hide all task views and leave only the red return-to-today
			// button.
			which_day_linear.setVisibility(View.INVISIBLE);			
			task_datetime_listview.setVisibility(View.GONE);
			plan_begin_implement_tv.setVisibility(View.VISIBLE);
			task_description_tv.setVisibility(View.INVISIBLE);
			task_name_tv.setVisibility(View.INVISIBLE);
			plan_begin_implement_tv.setBackgroundColor(Color.rgb(233, 1, 17));
			plan_begin_implement_tv.setText(getResources().getString(R.string.plan_comback_today));	
			runningState = 2;
		}
		
		// The listener is set again on every call; it is always this activity, so repeating it has
		// no further effect.
		plan_begin_implement_tv.setOnClickListener(this);

	}
	
	
	@Override
	public void onClick(View view) {
		if (view == back_but) {
			// Result code 4 is what the caller receives on a normal exit; the back key sends the
			// same.
			setResult(4, new Intent());
			finish();
		}else if (view == more_linear) {
			new MyplanDetailMorePopup(this,back_but,plan_pid);
		}else if (view == plan_begin_implement_tv) {
			if (runningState == 1) {
				startIndoorActivity();////开始实施跑步
			}else if(runningState == 2) {
				// currentWeek is still onCreate's value for this same date, so the recomputed
				// arrow state below stays consistent with the selection.
				weekCalendar.setFirstSelectDay(firthPlanDay>0 ? firthDay : todayDate);
				
				// Recomputes the week position and arrow flags as in onCreate, so they match the
				// week the calendar moves back to (the first task's before the plan starts).
				if (lastWeek < firthWeek) {
					if (currentWeek < firthWeek) {
						currentPlanWeek = currentWeek + totalYearWeek - firthWeek +1;
					}else {
						currentPlanWeek= currentWeek - firthWeek +1;
					}
					toatalWeek = lastWeek + totalYearWeek - firthWeek +1;			
					if (currentWeek == firthWeek) {
						weekCalendar.setIsPlanShowLastWeek(false);
						weekCalendar.setIsPlanShowNextWeek(true);
					}else if(currentWeek<firthWeek){
						weekCalendar.setIsPlanShowLastWeek(true);
						weekCalendar.setIsPlanShowNextWeek(currentWeek != lastWeek);
					}else {
						weekCalendar.setIsPlanShowLastWeek(true);
						weekCalendar.setIsPlanShowNextWeek(true);
					}			
				}else {
					currentPlanWeek= currentWeek - firthWeek +1;
					toatalWeek = lastWeek - firthWeek +1;
					
					if(currentWeek>firthWeek&&currentWeek<lastWeek){
						weekCalendar.setIsPlanShowLastWeek(true);
						weekCalendar.setIsPlanShowNextWeek(true);				
					}else {
						if (currentWeek == firthWeek) {
							weekCalendar.setIsPlanShowLastWeek(false);
							weekCalendar.setIsPlanShowNextWeek(true);					
						}else if(currentWeek == lastWeek) {
							weekCalendar.setIsPlanShowLastWeek(true);
							weekCalendar.setIsPlanShowNextWeek(false);				
						}
					}
				}
				
				
				// Reloads the views for the date just selected, which sets runningState again.
				if (firthPlanDay>0) {
					setWeekCalendarData(dateList,traningTaskBeans.get(0).getT());
				}else {
					setWeekCalendarData(dateList,todayDate);
				}
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the popup's static pid_update each time this screen comes back to the front.
		MyplanDetailMorePopup.pid_update = null;
	}


	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	
	/**
	 * Joins with commas and no trailing comma. Example: ["a","b"] gives "a,b", and an empty list
	 * gives "".
	 */
	public String listToString(List<String> list){  
	    String str = "";  
	    for(int i=0;i<list.size();i++){  
	        if (i == list.size()-1) {  
	            str+=list.get(i);  
	        }else{  
	            str+=list.get(i)+",";  
	        }  
	    }  
	    return str;  
	}  
	
	/**
	 * Splits on commas, parses each piece as a float, multiplies by 20 and truncates. Example:
	 * "2.5,3" gives [50, 60], and "0.03" gives 0. An empty or non-numeric piece throws
	 * NumberFormatException.
	 */
	public List<Integer> stringToListfloat(String str){  
	    String[] str2 = str.split(",");  
	    List<Integer> stringList = new ArrayList<Integer>();  
	    for (int i = 0; i < str2.length; i++) {  
	        stringList.add((int) (Float.valueOf(str2[i])*20));
	    }  
	    return stringList;  
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the on-screen back button: result code 4, then finish, and the key event is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(4, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Checks run in a fixed order, and each failure shows its own message and stops: BLE support,
	 * then the adapter, then whether it is enabled, then login, then the selected task.
	 */
	private void startIndoorActivity()
    {
    	// BluetoothManager and FEATURE_BLUETOOTH_LE exist from API 18, so older devices skip the
    	// feature check.
    	if(Build.VERSION.SDK_INT >= 18)
    	{
    		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
    			Utility.isSupportedBLE = true;
    		}
    	}
    	
    	// Here the flag is only ever set to true, never cleared.
    	if(!Utility.isSupportedBLE)
    	{
    		DialogUtil.NoSupportedBLE(this);
    		return;
    	}
    	
    	final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
 
    	
        if (mBluetoothAdapter == null) {
        	Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
        // With Bluetooth off, the dialog is shown and nothing else happens; the user has to tap
        // the button again afterwards.
        if (!mBluetoothAdapter.isEnabled()) {
        	IsOpenBluDialog dialog = new IsOpenBluDialog(this,R.style.customIsOpenbluDailogStyle, R.layout.custom_isopenblu_dialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return;
		}
        
        if (!Utility.isLogin) {
        	DialogUtil.beginNoLoginNew(this);
		}else {
			if (mTraningTaskBean == null) {
				return;
			}
			
			// When mConnectState is 1 the run screen opens directly. Otherwise the task goes back
			// to the caller with result code 5 and an intent aimed at IndoorConnectedActivity.
			// Either way the task extra must be Serializable or Parcelable for putExtra.
			if (BaseBleService.mConnectState == 1) {
				Intent intent = new Intent(DetailPlanActivity.this,IndoorMainActivity.class);	
				intent.putExtra("TraningTaskBean", mTraningTaskBean);
				startActivity(intent);	
				finish();
        	}else {						
				Intent intent = new Intent(DetailPlanActivity.this,IndoorConnectedActivity.class);
				intent.putExtra("TraningTaskBean", mTraningTaskBean);
				setResult(5,intent);
				finish();
			}	
		}
    }
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // The screen closes only when both the request code and the result code are 1000.
		 if (requestCode == 1000&&resultCode==1000) {
			finish();
		}
	 }
}
