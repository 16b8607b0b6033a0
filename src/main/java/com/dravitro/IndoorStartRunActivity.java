/*
 * Runs an indoor workout on a Bluetooth fitness machine. The activity binds to BaseBleService and
 * registers a listener for status reports: countdown, running, pause, stop, end, error and normal
 * finish. setText1 stores each report in shared fields, then a MESSAGT_PROCESSUI message makes
 * setText2 redraw the dashboard, pace list, target bar and screen broadcast on the main thread. A
 * SaveData thread samples the same fields every sleeptime ms, building a sport-data string and a
 * temporary history record. Stopping goes through stateStop, which saves a last row and starts
 * UploadRecordTask to post and store the record, and runFinish, which opens the record screen and
 * finishes.
 */
package com.dravitro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evralix.SportPaceListViewAdapter;
import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.bean.MyUnitChange;
import com.custom.SportTargetProgress;
import com.db.HistoryTemp_db;
import com.db.History_db;
import com.db.PlanDetailList_db;
import com.dialog.OpenControlDialog;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.service.HRMService;
import com.lib.bluetooth.state.BicycleState;
import com.lib.bluetooth.state.TreadmillState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;
import com.me.activity.SettingsActivity;
import com.jalmebex.api.utils.LogUtils;
import com.dorlaria.bean.TraningTaskBean;
import com.telrovik.RecordDataActivity;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DateTimeUtils;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.GuideUtil;
import com.utils.HHMMSS;
import com.utils.HistoryUtil;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.OutdoorRunStart;
import com.utils.ScreenObserver;
import com.utils.SetupUtil;
import com.utils.Utility;
import com.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick handles every tap on the screen. Implements
 * ScreenStateListener so ScreenObserver can report screen on, screen off and unlock to onScreenOn,
 * onScreenOff and onUserPresent.
 */
public class IndoorStartRunActivity extends FragmentActivity implements View.OnClickListener, ScreenObserver.ScreenStateListener {
	/**
	 * Message codes for handler. 0 sets the countdown number, 1 redraws through setText2, 3 and 4
	 * switch the treadmill buttons to the paused or running look, and 5 locks the end button and
	 * sends a stop.
	 */
	public static final int MESSAGT_PROCESSDATA = 0x0;
	public static final int MESSAGT_PROCESSUI = 0x1;
	public static final int TREALMILL_PAUSE = 0x3;
	public static final int TREALMILL_START = 0x4;
	public static final int TREALMILL_NOT_CLICK = 0x5;
	
	/**
	 * Elapsed seconds saved each time one more whole unit (km, or mile in English units) is
	 * passed. Entry i holds the time at unit i+1, so the gap between neighbouring entries is a
	 * split time, used by refreshFasePace and the pace adapter.
	 */
	ArrayList<Integer> listSpeedKM = new ArrayList<Integer>();
	/**
	 * Stop limits checked at the top of setText2. A value of 0 switches that check off, and the
	 * shown code never assigns these three fields.
	 */
	int CountdownTimerData;
	int CountdownDistanceData;
	int CountdownClaoriesData;
	/**
	 * Running maxima kept by setText2 and copied onto lastItemEntity in runFinish.
	 */
	private int maxPulse = 0;
	private int maxIncline = 0;
	/**
	 * Assigned in onPause. onResume cancels the notification only when this is set.
	 */
	NotificationManager notificationManager;
	/**
	 * Heart rate from the HRMService broadcast. When it is not 0 it replaces the machine's own
	 * heart rate in statusStop and statusRunning.
	 */
	private int mHeart = 0;
	
	/**
	 * Latest temporary record from addTempHistory. SaveData sets it to null while distance is
	 * under 20, and runFinish opens the record screen only when it is set.
	 */
	public static HistoryItemEntity lastItemEntity;
	/**
	 * Static end-of-run flag. statusStop and stateStop set 1, statusNormal sets 2, statusError
	 * sets 3, and statusEnd and runFinish reset it to 0. Each of statusNormal and statusError acts
	 * once per value, setText1 sends a target stop only at 0, and setFinishState finishes at 2 or
	 * more.
	 */
	public static int end = 0;
	/**
	 * Pause in milliseconds between SaveData samples.
	 */
	public static int sleeptime = 1000;
	/**
	 * Latest speed in tenths, as set by setText1. It is static so the SaveData thread and the UI
	 * read the same value; it is reset in init.
	 */
	public static int speed = BLEUtility.MIN_SPPED;
	public static int incline = 0;
	ArrayList<Integer> listSpeedKMPace = new ArrayList<Integer>();
	
	/**
	 * Step count, taken from the device's tempP value in setText1 only when that value is not 0.
	 */
	public int steps;

	/**
	 * Null until onServiceConnected stores it. Every BlueToothSendData call passes it.
	 */
	public BaseBleService.MyBinder binder;
	/**
	 * Protocol object chosen in onCreate: TreadmillState for type 0 and 5, BicycleState for other
	 * types. It is passed with every command.
	 */
	private com.lib.bluetooth.state.State mTreadmillState;
	/**
	 * 1.6093 in English units, else 1. The callbacks multiply incoming speed and distance by it,
	 * and display, progress and screen broadcasts divide it back out.
	 */
	private float mUnit;
	ScreenObserver screenObserver;
	private NetConnect mConnect = null;
	/**
	 * Holds the metric code shown in each of the five dashboard slots. choiseSetText writes a
	 * value into every slot whose code matches.
	 */
	private MyUnitChange myUnitChange = new MyUnitChange();
	/**
	 * Workout start time. Whichever of addTempHistory or upload runs first sets it once to now
	 * minus the elapsed seconds, and it is reused after that.
	 */
	private String datetime;
	private Handler mHandler;
	private Bitmap circledistance_bitmap;
	private Bitmap follow_bitmap;
	private Bitmap start_bitmap;
	private boolean isProgram;
	private boolean isSateLlite;
	private float surplus;
	private float zoom;
	ArrayList<Point> listPoint = new ArrayList<Point>();
	ArrayList<Float> listSpeed = new ArrayList<Float>();
	ArrayList<Point> listCircleDistance = new ArrayList<Point>();
	int j = 0;
	
	// 运动仪表盘--------------------------begin
	private LinearLayout indoor_data_line;
	private LinearLayout indoor_sport_control;
	private LinearLayout linePace;

	private TextView text_detail;
	private TextView text_control;
	private TextView text_pace;

	private TextView mControlTime;
	private TextView mControlDistance;
	private TextView mControlSpeed;
	private TextView mControlIncline;
	private TextView mControlZuli;
	private TextView mControlDistanceUnit;
	private TextView mControlSpeedUnit;
	private TextView mControlSpeed_12;
	private TextView mControlSpeed_9;
	private TextView mControlSpeed_6;
	private TextView mControlSpeed_3;

	/**
	 * Which hold-to-repeat control is pressed. addRunnable and reduceRunnable change only the
	 * pending value of the control flagged here.
	 */
	private boolean isClickSpeedView = false;
	private boolean isClickInclineView = false;
	private boolean isClickZuliView = false;

	private SetupUtil setupUtil; // 屏幕长亮
	private SportPaceListViewAdapter mAdapter;
	private boolean mIsEnglish;
	private TextView mPosition;
	private TextView mPaceDistance;
	private TextView mPaceDistanceUnit;
	private TextView mAvPace;
	private TextView mFasePace;

	private FrameLayout mAllDetailsLayout;
	private FrameLayout mMapLayout;
	private TextView mMapDistance;
	private TextView mMapDistanceUnit;
	private TextView mProgramTime;

	private ImageView mMapChange;
	/**
	 * Set when onCreate shows a track background (Position above 1). It turns on the track
	 * animation in setText2 and skips the guide overlay.
	 */
	private boolean isNeedPaodaoAnima;
	private ImageView mBackground;// 跑道背景
	private ImageView mRunAnimation;
	private AnimationDrawable mAnimationDrawable;

	private String mDeviceName;
	private ImageView mRunMapBtn;
	private TextView mTargetValue;
	private SportTargetProgress mTargetProgress;

	private LinearLayout begin_map_linearlayout;
	private TextView begin_map_number;// 开始倒计时

	private Button start_run_end_bt;
	private TextView pause_tv;

	private TextView one;
	private TextView two;
	private TextView three;
	private TextView four;
	private TextView five;

	private TextView mOneUnit;
	private TextView mTwoUnit;
	private TextView mThreeUnit;
	private TextView mFourUnit;
	private TextView mFiveUnit;

	/**
	 * Order matters here: initChange and init must find the views before initParameter fills the
	 * five slots and before the mode header below writes to mTargetValue. The receivers and the
	 * control panel come last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.setTranslucentStatus(this);
		setContentView(R.layout.activity_indoor_map);
		
		screenObserver = new ScreenObserver(this);// 注册监听广播
		screenObserver.requestScreenStateUpdate(this);
		
		// Mode 1 sets a distance target, 2 a time target, 3 a calorie target and 4 a plan.
		// setText1, setText2, statusStop and refreshTargetProgress all branch on it.
		indoorrun_model = BLEUtility.INDOORRUN_MODE;
		
		mConnect = new NetConnect(BaseApplication.getApplication());
		setupUtil = new SetupUtil(BaseApplication.getApplication());
		// Slot choices are saved here under separate treadmill_ and other_ keys, so each machine
		// family keeps its own layout.
		this.fiveSportDataTypeSharedPreferences = this.getSharedPreferences("fiveSportDataTypeSharedPreferences", Context.MODE_PRIVATE);
		this.fiveSportDataTypeEditor = this.fiveSportDataTypeSharedPreferences.edit();
		

		if(BLEUtility.UNIT != 0){
			mUnit = 1.6093f;
			mIsEnglish = true;
		}else{
			mUnit = 1f;
			mIsEnglish = false;
		}
		
		// Keep-screen-on is applied only when the user turned it on. onActivityResult applies it
		// again when the settings screen returns.
		if (setupUtil.isHighlight()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		mDeviceName = getIntent().getStringExtra("treadmil_name");
		// Position picks the track background. Values above 1 map to background index Position
		// minus 2, so 3 selects bg_paodao1.
		mWhatpage = getIntent().getIntExtra("Position", 0);
		// mid stays 0 unless a positive id is passed. It is sent and stored as the map id of the
		// record.
		if (getIntent().getIntExtra("mid", 0) > 0)
			mapid = getIntent().getIntExtra("mid", 0);

		if(BaseBleService.type != 0 && BaseBleService.type != 5){
			mTreadmillState = new BicycleState();//other
		}else{
			mTreadmillState = new TreadmillState();//run
		}
		
		initChange();
		init();
		initParameter();
		
		sendBroadcast(new Intent("ACTION_FINISH"));
		
		// 根据运动模式绘制平台
		if (indoorrun_model == 1) {
			mTargetValue.setVisibility(View.VISIBLE);
			if(mIsEnglish){
				// The target is in metres, shown with one decimal by truncation. For example, 5250
				// becomes (int)52.5 = 52, shown as 5.2 with the mile label.
				mTargetValue.setText(getResources().getString(R.string.target_distance) + (int)(BLEUtility.INDOORRUN_DISTANCE_DATA / 1000.0 * 10) / 10.0 + getResources().getString(R.string.mi));	
			}else{
				mTargetValue.setText(getResources().getString(R.string.target_distance) + BLEUtility.INDOORRUN_DISTANCE_DATA / 1000.0 + getResources().getString(R.string.km));	
			}
			mTargetProgress.setVisibility(View.VISIBLE);
		} else if (indoorrun_model == 2) {
			mTargetValue.setVisibility(View.VISIBLE);
			// The time target is stored in seconds and shown as whole minutes, so 1800 shows 30.
			mTargetValue.setText(getResources().getString(R.string.target_distance)
					+ (BLEUtility.INDOORRUN_TIME_DATA / 60)
					+ getResources().getString(R.string.minute));
			mTargetProgress.setVisibility(View.VISIBLE);
		} else if(indoorrun_model == 3){
			mTargetValue.setVisibility(View.VISIBLE);
			mTargetValue.setText(getResources().getString(R.string.target_distance)
					+ BLEUtility.INDOORRUN_CALORIE_DATA
					+ getResources().getString(R.string.kcal));
			mTargetProgress.setVisibility(View.VISIBLE);
		}		
		
		// Plan mode shows the plan title and hides the map button, but only when PLANNAME was
		// passed. Every mode except 4 and 5 switches to the track view when Position is above 1.
		if (indoorrun_model == 4) {
			String plantitle = getIntent().getStringExtra("PLANNAME");
			if(plantitle!=null){
				mTargetValue.setVisibility(View.VISIBLE);
				mTargetValue.setText(plantitle);
				mTargetProgress.setVisibility(View.VISIBLE);
				mRunMapBtn.setVisibility(View.GONE);
			}
		}else if(indoorrun_model != 5){
			if(mWhatpage > 1){
				changeBackground(mWhatpage - 2);
				isNeedPaodaoAnima = true;
				mRunMapBtn.setVisibility(View.VISIBLE);
				mRunMapBtn.setImageBitmap(Utils.readBitMap(BaseApplication.getApplication(),
						R.drawable.run_free_btn));
				mBackground.setVisibility(View.VISIBLE);
				mRunAnimation.setVisibility(View.VISIBLE);
				mMapLayout.setVisibility(View.VISIBLE);
				mAllDetailsLayout.setVisibility(View.GONE);
			}
		} 

		// The guide overlay shows only on the plain dashboard, not when the track view opens
		// first.
		if (!isNeedPaodaoAnima) {
			guide();
		}

		regBroadcast();

		initControlView();
	}

	@Override
	protected void onStart() {
		// Binding in onStart delivers the binder to conn, which installs the data listener.
		// onDestroy unbinds.
		bindService(new Intent(this, BaseBleService.class), conn,
				Context.BIND_AUTO_CREATE);
		super.onStart();
	}

	// 初始化控件
	private void initChange() {
		findViewById(R.id.setting).setOnClickListener(this);
		indoor_data_line = (LinearLayout) findViewById(R.id.indoor_data_line);
		indoor_sport_control = (LinearLayout) findViewById(R.id.indoor_sport_control);

		text_detail = (TextView) findViewById(R.id.indoor_text_detail);
		text_control = (TextView) findViewById(R.id.indoor_text_control);
		text_pace = (TextView) findViewById(R.id.indoor_text_pace);
		linePace = (LinearLayout) findViewById(R.id.linePace);

		text_detail.setOnClickListener(this);
		text_control.setOnClickListener(this);
		text_pace.setOnClickListener(this);

		// Slot one listens on its value view, while slots two to five listen on their rows.
		// onClick maps each to a request code from 1 to 5 for openChangeActivity.
		one = (TextView) findViewById(R.id.indoor_one);
		one.setOnClickListener(this);
		two = (TextView) findViewById(R.id.indoor_two);
		findViewById(R.id.start_run_time).setOnClickListener(this);
		three = (TextView) findViewById(R.id.indoor_three);
		findViewById(R.id.start_run_peisu).setOnClickListener(this);
		four = (TextView) findViewById(R.id.indoor_four);
		findViewById(R.id.start_run_calorie).setOnClickListener(this);
		five = (TextView) findViewById(R.id.indoor_five);
		findViewById(R.id.heart_rate_line).setOnClickListener(this);

		Utils.setTextType(one);
		Utils.setTextType(two);
		Utils.setTextType(three);
		Utils.setTextType(four);
		Utils.setTextType(five);

		mOneUnit = (TextView) findViewById(R.id.one_unit);
		mTwoUnit = (TextView) findViewById(R.id.two_unit);
		mThreeUnit = (TextView) findViewById(R.id.three_unit);
		mFourUnit = (TextView) findViewById(R.id.four_unit);
		mFiveUnit = (TextView) findViewById(R.id.five_unit);
	}

	/**
	 * Finds the pace list, map and button views, and sets the end button for the machine type. It
	 * then resets the shared static values and starts the SaveData sampler.
	 */
	private void init() {
		ListView listView = (ListView) findViewById(R.id.pace_listView);
		mAdapter = new SportPaceListViewAdapter(this);
		View view = getLayoutInflater().inflate(R.layout.pace_liseview_footview,
				null);
		// The footer row shows the unit now in progress. setText2 updates its number and its
		// distance.
		listView.addFooterView(view);
		mPosition = (TextView) view.findViewById(R.id.pace_position);
		mPaceDistance = (TextView) view.findViewById(R.id.pace_value);
		mPaceDistanceUnit = (TextView) view.findViewById(R.id.pace_unit);
		TextView title_unit = (TextView) findViewById(R.id.title_unit);
		if (mIsEnglish) {
			mPaceDistanceUnit.setText(getResources().getString(R.string.Mi_en));
			title_unit.setText(getResources().getString(R.string.Mi_en));
		} else {
			mPaceDistanceUnit.setText(getResources().getString(R.string.km));
			title_unit.setText(getResources().getString(R.string.Km_en));
		}

		listView.setAdapter(mAdapter);
		mAvPace = (TextView) findViewById(R.id.pace_av);
		mFasePace = (TextView) findViewById(R.id.pace_fast);

		Utils.setTextType(mAvPace);
		Utils.setTextType(mFasePace);

		mAllDetailsLayout = (FrameLayout) findViewById(R.id.indoor_details_layout);
		mMapLayout = (FrameLayout) findViewById(R.id.indoor_map_layout);
		mMapDistance = (TextView) findViewById(R.id.indoor_map_distance);
		mMapDistanceUnit = (TextView) findViewById(R.id.indoor_map_distance_unit);
		mMapTime = (TextView) findViewById(R.id.indoor_map_time);
		mProgramTime = (TextView) findViewById(R.id.indoor_program_countdown);

		Utils.setTextType(mMapDistance);
		Utils.setTextType(mMapTime);
		Utils.setTextType(mProgramTime);
		findViewById(R.id.close_mapview).setOnClickListener(this);

		mMapChange = (ImageView) findViewById(R.id.map_change);
		mMapChange.setOnClickListener(this);
		mBackground = (ImageView) findViewById(R.id.indoor_run_background);
		mRunAnimation = (ImageView) findViewById(R.id.indoor_run_animation);
		// The runway_anim frames are started and stopped by setText2, following speed on other
		// machines and step changes on a treadmill.
		mRunAnimation.setImageDrawable(getResources().getDrawable(R.drawable.runway_anim));
		mAnimationDrawable = (AnimationDrawable) mRunAnimation.getDrawable();

		TextView device_name = (TextView) findViewById(R.id.device_name);
		device_name.setText(mDeviceName);

		mRunMapBtn = (ImageView) findViewById(R.id.run_map_btn);
		mRunMapBtn.setOnClickListener(this);
		mTargetValue = (TextView) findViewById(R.id.target_value);
		mTargetProgress = (SportTargetProgress) findViewById(R.id.sportTargetProgress);
		begin_map_number = (TextView) findViewById(R.id.begin_map_number);
		begin_map_linearlayout = (LinearLayout) findViewById(R.id.begin_map_linearlayout);
		start_run_end_bt = (Button) findViewById(R.id.start_run_end_bt);
		pause_tv = (TextView) findViewById(R.id.pause_tv);
		
		//点击设备跳过按钮，结束运动，btn的状态，字体和backgroud
		if(BaseBleService.type != 0){
			start_run_end_bt.setText(getResources().getString(R.string.menu_stop));
			start_run_end_bt.setBackgroundResource(R.drawable.stop_btn);
		}else{
			//run
			start_run_end_bt.setText(getResources().getString(R.string.indoorsport_pause));
			start_run_end_bt.setBackgroundResource(R.drawable.indoorsport_pause);
			if (BLEUtility.IS_PAUSE) {
				pause_tv.setVisibility(View.VISIBLE);
			} else {
				pause_tv.setVisibility(View.GONE);
			}
		} 

		start_run_end_bt.setOnClickListener(this);
		pause_tv.setOnClickListener(this);

		// SaveData loops while RUNVIEW is true. onDestroy clears it to end the thread.
		BLEUtility.RUNVIEW = true;

		// These static values survive from an earlier workout, so they are reset before sampling
		// starts.
		speed = BLEUtility.MIN_SPPED;
		incline = 0;
		time = 0;
		distances = 0;
		calroies = 0;
		heartrate = 0;

		// The uid is parsed only when logged in; otherwise userId stays 0.
		if(Utility.isLogin)
			userId = Integer.valueOf(GetPerson.getInstance().getPerson(this).getUid());
		// SaveData starts before the service binds, so its first samples carry the reset values.
		SaveData saveData = new SaveData();
		saveData.start();// 添加数据timer
	}

	/**
	 * Runs on the UploadRecordTask thread. It posts the record only when the network and login
	 * checks pass, then always adds a History_db row. The row gets is_upload 1 and a time-based
	 * rid when the reply is empty, has no rid or has err 21, and is_upload 0 with the server rid
	 * otherwise. The temp record is then cleared and setFinishState called.
	 */
	public void upload(int time, int distance, int calroies, int steps) {
		getSharedPreferences("login", Context.MODE_PRIVATE);

		// The start time is set back by the elapsed seconds: time 600 at 10:30:00 gives 10:20:00.
		if (datetime == null) {
			long currenttime = System.currentTimeMillis() - time * 1000;
			datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date(currenttime));
		}

		String result = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", GetPerson.getInstance().getPerson(this).getUid());
		params.put("username", GetPerson.getInstance().getPerson(this).getUsername());
		params.put("datetime", datetime);
		params.put("type", "" + BaseBleService.type);
		params.put("model", BLEUtility.MODEL);
		params.put("serial", BLEUtility.SERIAL);
		params.put("runtime", time + "");
		params.put("distance", distance + "");
		// calroies is kept in tenths of a kcal, so 1234 is sent as 123.4, while the local row
		// below stores the integer 123.
		params.put("calories", (calroies / 10.0) + "");
		params.put("steps", "" + steps);
		params.put("score", "");
		params.put("datatype", mDatatype);
		params.put("sportdata", sportdata());
		params.put("mid", "" + mapid);
		params.put("appkey", "YOUR_APP_KEY");

		if(mConnect.isNetOpen() && mConnect.isLogin() && mConnect.isNetAvailable())
			result = mConnect.sendHttp(Utility.saverecord_url, params);
		String rid = "";
		String err = "";

		try {
			// An empty reply, as when the network check skips the request, makes this throw. The
			// catch leaves rid empty, which selects the not-uploaded branch.
			JSONObject jsonArray = new JSONObject(result);
			rid = jsonArray.getString("rid");
			err = jsonArray.getString("err");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HistoryItemEntity historyItemEntity = new HistoryItemEntity();
		System.out.println("RID：" + rid + ",err：" + err + ",result：" + result);
		if ("".equals(rid) || "21".equals(err) || result == null || result.equals("")) {
			historyItemEntity.setIs_upload(1);
			historyItemEntity.setRid(System.currentTimeMillis() + "");
		} else {
			historyItemEntity.setIs_upload(0);
			historyItemEntity.setRid(rid);
			// The server rid is also kept in Utility.RID, which runFinish copies onto
			// lastItemEntity.
			Utility.RID = Integer.valueOf(rid);
			Log.e("oooooooooooo", "BLEUtility.RID = " + Utility.RID);
		}

		if (Utility.isLogin) {
			historyItemEntity.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(this).getUid()));
			historyItemEntity.setUsername(GetPerson.getInstance().getPerson(this).getUsername());
		} else {
			historyItemEntity.setUid(0);
			historyItemEntity.setUsername("0");
		}
		historyItemEntity.setDatetime(datetime);
		historyItemEntity.setType(BaseBleService.type + "");
		historyItemEntity.setModel(BLEUtility.MODEL);
		historyItemEntity.setSerial(BLEUtility.SERIAL);
		historyItemEntity.setRuntime(time);
		historyItemEntity.setDistance(distance);
		historyItemEntity.setCalories(calroies / 10);
		historyItemEntity.setSteps(steps);
		historyItemEntity.setScore("");
		historyItemEntity.setSportData(sportdata());
		historyItemEntity.setDatatype(mDatatype);
		historyItemEntity.setMapid(mapid);
		historyItemEntity.setMid(mapid);
		historyItemEntity.setRefid(indoorrun_model);// 运动模式
		historyItemEntity.setmTitle(HistoryUtil.time_title(historyItemEntity.getDatetime()));

		History_db histroy_db = new History_db(BaseApplication.getApplication());
		histroy_db.add(historyItemEntity);// 将记录写入数据库

		HistoryTemp_db history_temp_db = new HistoryTemp_db(BaseApplication.getApplication());
		history_temp_db.delete_info(historyItemEntity.getUid() + "");// 清除临时记录

		// After a normal finish end is 2, and after an error it is 3, so both call runFinish again
		// from this worker thread. isFirst keeps the record screen from opening twice.
		setFinishState();

	}

	/**
	 * On connect it stores the binder and registers the listener through which the service reports
	 * machine state. Nothing is cleared on disconnect.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (BaseBleService.MyBinder) service;
			binder.setNewDataLister(new BaseBleService.onNewDataCallbackLister() {

				@Override
				public void sysSportData(int incline, int speed, int calories, int steps) {
					LogUtils.i("iiiii", "sysSportData");

				}

				@Override
				public void statusStop(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli) {// 公英制转换
					LogUtils.i("iiiii", "statusStop");
					LogUtils.i("iiiiispeed", ""+tempS);
					LogUtils.i("iiiiiend", ""+end);
					end = 1;

					if (BaseBleService.type == 0) {
						if (indoorrun_model == 1) {// 目标模式
							if (distance >= BLEUtility.INDOORRUN_DISTANCE_DATA) {
								start_run_end_bt.setEnabled(false);
								handler.sendEmptyMessage(TREALMILL_NOT_CLICK);
								// tempD is kept in display units (metres times mUnit), the same
								// scale setText1 writes.
								tempD = (int) (BLEUtility.INDOORRUN_DISTANCE_DATA * mUnit);
							} else {
								isTreallmillFirstClickStart = true;
								if (isTreallmillFirstClickPause) {
									isTreallmillFirstClickPause = false;
									handler.sendEmptyMessage(TREALMILL_PAUSE);
								}
							}
						} else if (indoorrun_model == 3) {// 热量模式
							
							// Calories arrive in tenths, so the kcal target is scaled by 10: a 300
							// kcal target compares against 3000.
							if (tempC >= BLEUtility.INDOORRUN_CALORIE_DATA * 10) {
								start_run_end_bt.setEnabled(false);
								handler.sendEmptyMessage(TREALMILL_NOT_CLICK);
								IndoorStartRunActivity.this.tempC = BLEUtility.INDOORRUN_CALORIE_DATA * 10;
							} else {
								isTreallmillFirstClickStart = true;
								if (isTreallmillFirstClickPause) {
									isTreallmillFirstClickPause = false;
									handler.sendEmptyMessage(TREALMILL_PAUSE);
								}
							}
						} else if (indoorrun_model == 2) {// 时间模式
							
							if (timer >= BLEUtility.INDOORRUN_TIME_DATA) {
								start_run_end_bt.setEnabled(false);
								handler.sendEmptyMessage(TREALMILL_NOT_CLICK);
								tempT = BLEUtility.INDOORRUN_TIME_DATA;
							} else {
								isTreallmillFirstClickStart = true;
								if (isTreallmillFirstClickPause) {
									isTreallmillFirstClickPause = false;
									handler.sendEmptyMessage(TREALMILL_PAUSE);
								}
							}
						} else if(indoorrun_model == 4){//计划模式
							// Plan mode uses the time target for its end check.
							if (timer >= BLEUtility.INDOORRUN_TIME_DATA) {
								start_run_end_bt.setEnabled(false);
								handler.sendEmptyMessage(TREALMILL_NOT_CLICK);
								tempT = BLEUtility.INDOORRUN_TIME_DATA;
							} else {
								isTreallmillFirstClickStart = true;
								if (isTreallmillFirstClickPause) {
									isTreallmillFirstClickPause = false;
									handler.sendEmptyMessage(TREALMILL_PAUSE);
								}
							}
						}  else {
							isTreallmillFirstClickStart = true;
							if (isTreallmillFirstClickPause) {
								isTreallmillFirstClickPause = false;
								handler.sendEmptyMessage(TREALMILL_PAUSE);
							}
						}
					} else {

						start_run_end_bt.setText(getResources().getString(R.string.stopping));
					}

					int heart = mHeart != 0 ? mHeart : heartRate;
					setText1(0, incline, timer, (int)(distance * mUnit), tempC, tempP, heart, zuli);
					Message handleMessage = new Message();
					handleMessage.what = MESSAGT_PROCESSUI;
					handler.sendMessage(handleMessage);
				
				}

				@Override
				public void statusPause(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli) {
					LogUtils.i("iiiii", "statusPause");
					handler.sendEmptyMessage(TREALMILL_PAUSE);

				}

				@Override
				public void statusStart(int timer) {
					LogUtils.i("iiiii", "statusStart");

					if (isDrawMap) {
						isDrawMap = false;
					}

					Message handleMessage = new Message();
					handleMessage.what = MESSAGT_PROCESSDATA;
					Bundle bu = new Bundle();
					bu.putString("time", timer+"");
					handleMessage.setData(bu);
					handler.sendMessage(handleMessage);
				}

				@Override
				public void statusRunning(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli, int frequency, int watt) {
					if (!stop) {
						stop = true;
					}
						

					if (isPaused) {
						handler.sendEmptyMessage(TREALMILL_START);
					}

					// A message with no delay still lands on the main thread, where begin_handler
					// hides the countdown.
					begin_handler.sendMessageDelayed(begin_handler.obtainMessage(), 0);

					int heart = mHeart != 0 ? mHeart : heartRate;
					setText1((int) (tempS * mUnit), incline, timer, (int) (distance * mUnit), tempC, tempP, heart, zuli);
					markFrequency = frequency;
					markWatt = watt;
					Message msg = new Message();
					msg.what = MESSAGT_PROCESSUI;
					handler.sendMessage(msg);
				}

				@Override
				public void statusNormal() {
					LogUtils.i("iiiii", "statusNormal");
					if (end != 2) {
						end = 2;
						// Passes the static speed and incline plus the cached totals, so setText1
						// sees the final state. The tempS field holds the step count here and
						// fills the tempP slot.
						stateStop(speed, incline, tempT, tempD, tempC, tempS, tempH, 0);
						runFinish();
					}
				}

				@Override
				public void statusError(String title, String content) {
					LogUtils.i("iiiii", "statusError");
					BlueToothSendData.sendSportData(binder, mTreadmillState);
					if (end != 3) {
						end = 3;

						Intent intent = new Intent(
								"ACTION_ABNORMAL");
						intent.putExtra("title", title);
						intent.putExtra("content", content);
						sendBroadcast(intent);

						if (!save_data) {
							save_data = true;
							if (distances >= Utility.min_diatance && GetPerson.getInstance().getPerson(IndoorStartRunActivity.this) != null) {
								new UploadRecordTask(time, distances, calroies, steps).start();
							}
						}
					}

				}

				@Override
				public void statusEnd(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli) {
					LogUtils.i("iiiii", "statusEnd");
					end = 0;

					if (BaseBleService.type == 0) {
						isTreallmillFirstClickPause = true;
						if (isTreallmillFirstClickStart) {
							isTreallmillFirstClickStart = false;
							handler.sendEmptyMessage(TREALMILL_START);
						}
					}
				}

			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Main-thread handler for the message codes above. It also runs the hold-to-repeat runnables
	 * and is given to mConnect by submitState.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGT_PROCESSDATA:// 开始倒计时
				Bundle data = msg.getData();
				String timess = data.getString("time");
				begin_map_number.setText(timess);
				break;
			case MESSAGT_PROCESSUI:
				setText2();
				break;
			// Paused look: pause_tv becomes a stop button and the main button offers continue.
			// With isFirstClickPause false, the next main-button tap calls runFree instead of
			// stopping.
			case TREALMILL_PAUSE:
				isFirstClickPause = false;
				isPaused = true;
				pause_tv.setVisibility(View.VISIBLE);
				pause_tv.setText(getResources().getString(R.string.indoorsport_stop));
				pause_tv.setBackgroundResource(R.drawable.stop_btn);
				start_run_end_bt.setText(getResources().getString(R.string.indoorsport_continue));
				start_run_end_bt.setBackgroundResource(R.drawable.indoorsport_continue);
				break;
			// Running look: isFirstClickPause true makes the next main-button tap a stop when
			// IS_PAUSE is off. pause_tv stays as a stop button only when IS_PAUSE is set.
			case TREALMILL_START:
				isFirstClickPause = true;
				isPaused = false;
				if (BLEUtility.IS_PAUSE) {
					pause_tv.setVisibility(View.VISIBLE);
					pause_tv.setText(getResources().getString(R.string.menu_stop));
					pause_tv.setBackgroundResource(R.drawable.stop_btn);
				} else {
					pause_tv.setVisibility(View.INVISIBLE);
				}
				start_run_end_bt.setText(getResources().getString(R.string.indoorsport_pause));
				start_run_end_bt.setBackgroundResource(R.drawable.indoorsport_pause);
				break;
			// Target reached: the button is locked in its stopping state and a stop is sent to the
			// machine.
			case TREALMILL_NOT_CLICK:
				start_run_end_bt.setBackgroundResource(R.drawable.stop_btn);
				start_run_end_bt.setText(getResources().getString(R.string.stopping));
				start_run_end_bt.setEnabled(false);
				BlueToothSendData.sendStop(binder,mTreadmillState);
				break;
			}
		};
	};

	// 运动开始后隐藏倒计时
	private Handler begin_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			begin_map_linearlayout.setVisibility(View.GONE);
		}
	};

	/**
	 * True while a run is in progress. stateStop clears it after saving the last row, so repeated
	 * stop reports do not save again, and statusRunning sets it back.
	 */
	private boolean stop = true;
	private boolean isDrawMap = true;
	/**
	 * Comma-joined rows of seven bracketed values in the order named by mDatatype. The order is
	 * speed, incline, cadence, heart rate, time, distance, 0, for example
	 * [8.5,2,150,140,300,1000,0].
	 */
	String sportdatas = "";
	private String mDatatype = "v,h,f,b,t,l,u";
	/**
	 * Latest values from setText1: tempT is seconds, tempD is distance in display units, tempC is
	 * tenths of kcal, tempS is the step count and tempH is heart rate. setText2 copies them into
	 * the shown fields.
	 */
	int temp = 0, tempT = 0, tempD = 0, tempC = 0, tempS = 0, tempH = 0, tempR = 0;
	/**
	 * Makes sure only one UploadRecordTask starts, whichever of stateStop or statusError gets
	 * there first.
	 */
	boolean save_data = false;
	private int userId = 0;// 运动的用户ID
	private int distances = 0;// 运动的距离
	private int howDistance = 1;// 单位1公里的下一个距离
	private int howDistanceSound = 1;// 播报到了第几公里

	/**
	 * Kept in tenths of a kcal, as the device reports it.
	 */
	public int calroies = 0;// 运动的卡路里
	private int time = 0;// 运动的时间
	private int nowtime = 0;
	private int nowdistance = 0;
	private int nowsteps = 0;
	private String saveCadence = "0";

	/**
	 * Last drawn or pending values. setText2 compares against markspeed, marktime, markincline,
	 * marksteps and markcalroies so it redraws only changes. The Send copies are what the
	 * hold-to-repeat buttons adjust and send.
	 */
	int markparam = 0, markTimePace = 0, marktime = 0, marktimeStep = 0, markspeed = 0,markspeedSend=0,markZuLiSend = 0,
			markZuLi = 0,markFrequency = 0,markWatt = 0;// 记录上一次速度
	int marksteps = 0;// 记录上一次步数
	int markstepsStep = 0;
	private int heartrate = 0;// 记录心率
	int markdistiance = 0;// 记录上一次路程
	int markcalroies = 0;// 记录上一次卡路里
	int markincline = 0, markinclineSend = 0;// 记录上一次的跑步坡度
	int markheartrate = 0;// 记录上一次的心率
 
	int mode = 1;
	/**
	 * Lets runFinish open the record screen at most once.
	 */
	private boolean isFirst = true;// 保存数据

	private int count = 0;

	private boolean istouchmap = false;
	NotificationCompat.Builder musicBuilder = new NotificationCompat.Builder(
			this);
	int notificationID = 100;
	
	Handler screenHandler = new Handler();
	/**
	 * True when the track animation may be started. It flips when the animation starts and flips
	 * back when a delayed stop is posted, so each change fires once.
	 */
	private boolean isShowAnim = true;
	private SharedPreferences fiveSportDataTypeSharedPreferences;
	private SharedPreferences.Editor fiveSportDataTypeEditor;

	/**
	 * Paired with unregBroadcast in onDestroy.
	 */
	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("RUN_VIEW");
		filter.addAction("ACTION_ABNORMAL");
		filter.addAction("ACTION_CONNECT_LOST");
		filter.addAction("SERVICE_ERROR");
		filter.addAction(HRMService.HEART_RATE_VALUE);

		registerReceiver(mGattReceiver, filter);
	}

	private void unregBroadcast() {
		unregisterReceiver(mGattReceiver);
	}

	private final BroadcastReceiver mGattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent
					.getAction();

			if (action.equals("RUN_VIEW")) {

			}else if (action.equals("ACTION_CONNECT_LOST")) {
				// The three device-failure actions show the same dialog choice. Under 20 distance
				// units it uses the nosave text, otherwise the save text, the same 20 threshold
				// SaveData uses for temp records.
				if (distances < 20)
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_nosave));
				else 
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_save));
			} else if (action.equals("ACTION_ABNORMAL")) {
				if (distances < 20)
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_nosave));
				else 
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_save));
			}else if (action.equals("SERVICE_ERROR")) {
				if (distances < 20)
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_nosave));
				else 
					DialogUtil.indoorInfoDialog(IndoorStartRunActivity.this, getResources().getString(R.string.device_error_save));
			}else if (action.equals(HRMService.HEART_RATE_VALUE)) {
				// Stored both in mHeart, which overrides the machine reading in later callbacks,
				// and in tempH, so the next setText2 shows it.
				mHeart = intent.getIntExtra(HRMService.HEART_RATE_VALUE, 0);
				tempH = mHeart;
			}
		}
	};

	/**
	 * Sampler thread. Every sleeptime ms while RUNVIEW is set, it refreshes the temp history, or
	 * clears lastItemEntity under 20 units. It adds a sport-data row when there are none yet,
	 * distance grew by 50 or more, or 10 s passed since the last row.
	 */
	class SaveData extends Thread {
		public void run() {
			super.run();

			while (BLEUtility.RUNVIEW) {
				try {
					sleep(sleeptime);

					if (distances >= 20) {
						addTempHistory();
					} else {
						lastItemEntity = null;
					}

					// A speed of 0 is recorded as 8 tenths, written as 0.8.
					int sampleSpeed = speed;
					if (sampleSpeed == 0) {
						sampleSpeed = 8;
					}

					if (steps == 0) {
						steps = 0;
					}

					if (time == 0) {
						time = 0;
					}

					if (heartrate == 0) {
						heartrate = 0;
					}

					if (sportdatas.equals("")
							|| (distances - nowdistance) >= 50
							|| (time - nowtime) >= 10) {
						String valuev = Arith.div(sampleSpeed, 10.0, 1) + "";
						String valueh = incline + "";

						if (time == 0)
							saveCadence = "0";
						else
							saveCadence = (int) ((steps - nowsteps) / (float) ((time - nowtime) / (float) 60)) + "";

						String valuef = heartrate + "";
						String valueb = time + "";
						// The now markers move to this row, so the next row needs another 50
						// distance or 10 s.
						nowtime = time;// 时间实时改变，避免记录点过多
						nowdistance = distances;
						nowsteps = steps;
						String valuet = distances + "";// 距离
						String valuec = 0 + "";

						addSportData(valuev, valueh, saveCadence, valuef, valueb,
								valuet, valuec);

						// handler1 code 4 redraws any slot showing CHANGE_STEPSF with the new
						// cadence, on the main thread.
						handler1.sendEmptyMessage(4);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * When a temp record exists and isFirst is still set, it adds the maxima, server rid and data
	 * type to it and opens RecordDataActivity with the split lists. It then always resets
	 * START_STOP and end, disconnects the device and finishes. Under 20 units there is no record,
	 * so it only finishes.
	 */
	private void runFinish() {
		if (isFirst) {
			if (lastItemEntity != null) {
				lastItemEntity.setMaxPulse(maxPulse);
				lastItemEntity.setMaxIncline(maxIncline);
				lastItemEntity.setRid(Utility.RID + "");
				lastItemEntity.setDatatype(mDatatype);
				Utility.FORM_PAGE = 0;
				isFirst = false;
				Intent serviceIntent = new Intent(IndoorStartRunActivity.this, RecordDataActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", lastItemEntity);
				bundle.putSerializable("listSpeed", listSpeed);
				bundle.putSerializable("listSpeedKM", listSpeedKM);
				serviceIntent.putExtras(bundle);
				startActivity(serviceIntent);
			}
		}
		BLEUtility.START_STOP = 0;
		end = 0;
		binder.unConnect();
		finish();
	}

	/**
	 * Called after each upload. It finishes only when a normal or error end has already been
	 * reported.
	 */
	private void setFinishState() {
		if (end >= 2) {
			runFinish();
		}
	}

	/**
	 * Stores one device report in the shared fields. In target modes it clamps the value and sends
	 * a stop when the target is reached, but only while end is 0, so a stop already in progress is
	 * not repeated. Zero time, distance, calories or steps keep the earlier value, so a report
	 * full of zeros does not wipe the totals. Speed, incline, heart rate and resistance are always
	 * overwritten.
	 */
	private void setText1(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli) {

		if (indoorrun_model == 1) {
			// distance was multiplied by mUnit before arriving, so it is divided back before
			// comparing with the metre target. With mUnit 1 and a 5000 target, 5012 is capped to
			// 5000.
			if (distance / mUnit >= BLEUtility.INDOORRUN_DISTANCE_DATA) {
				if (end == 0)
					BlueToothSendData.sendStop(binder,mTreadmillState);
				distance = (int) (BLEUtility.INDOORRUN_DISTANCE_DATA * mUnit);
			}
		} else if (indoorrun_model == 3) {
			if (tempC >= BLEUtility.INDOORRUN_CALORIE_DATA * 10) {
				if (end == 0)
					BlueToothSendData.sendStop(binder,mTreadmillState);
				tempC = BLEUtility.INDOORRUN_CALORIE_DATA * 10;
			}
		} else if (indoorrun_model == 2) {
			if (timer >= BLEUtility.INDOORRUN_TIME_DATA) {
				if (end == 0)
					BlueToothSendData.sendStop(binder,mTreadmillState);
				timer = BLEUtility.INDOORRUN_TIME_DATA;
			}
		} 

		IndoorStartRunActivity.speed = tempS;
		IndoorStartRunActivity.incline = incline;
		if (timer != 0)
			tempT = timer;
		if (distance != 0)
			tempD = distance;
		if (tempC != 0)
			this.tempC = tempC;
		if (tempP != 0) {
			IndoorStartRunActivity.this.tempS = tempP;
			steps = tempP;
		}
		tempH = heartRate;
		markZuLi = zuli;
	}

	/**
	 * Main-thread redraw run for each MESSAGT_PROCESSUI. It checks the stop limits, then for
	 * RUN_WAY 0 to 5 copies the temp values into the shown fields, redrawing only what changed. It
	 * also records splits and voice markers and drives the track animation. Last it updates steps
	 * and average cadence, broadcasts SCREEN_DATA and refreshes the target bar.
	 */
	private void setText2() {
		// A stop is sent when a non-zero distance limit is reached, else when a non-zero calorie
		// or time limit is reached. With all three at 0 nothing is sent.
		if(CountdownDistanceData == 0 || !(CountdownDistanceData <= tempD)){
			if (!(CountdownClaoriesData == 0) && (CountdownClaoriesData <= tempC)) {
				BlueToothSendData.sendStop(binder,mTreadmillState);
			}else if (!(CountdownTimerData == 0) && (CountdownTimerData <= tempT)) {
				BlueToothSendData.sendStop(binder,mTreadmillState);
			}
		}else {
			BlueToothSendData.sendStop(binder,mTreadmillState);
		}

		if (BLEUtility.RUN_WAY >= 0
				&& BLEUtility.RUN_WAY < 6) {

			// A heart rate of 0 is shown as --, and only changes are redrawn.
			if (heartrate != tempH) {
				heartrate = tempH;
				if (heartrate > maxPulse) {
					maxPulse = heartrate;
				}
				if(heartrate == 0)
					choiseSetText(SportDataChangeActivity.CHANGE_HEARTRATE,"--");
				else 
				choiseSetText(SportDataChangeActivity.CHANGE_HEARTRATE,heartrate + "");
			}

			// marktime also stops the same second from being drawn twice.
			if (time != tempT && tempT != marktime) {
				time = tempT;
				choiseSetText(SportDataChangeActivity.CHANGE_TIME, HHMMSS.secToTime(time));
				mMapTime.setText(HHMMSS.secToTime(time));
				mControlTime.setText(HHMMSS.secToTime(time));//control
				marktime = tempT;
				
				if(BaseBleService.type != 0 && BaseBleService.type != 5){
					choiseSetText(SportDataChangeActivity.CHANGE_STEPSF, markFrequency + "");
					choiseSetText(SportDataChangeActivity.CHANGE_WATT, markWatt + "");
				}
			}

			if (distances != tempD) {
				distances = tempD;
				if (distances != markdistiance) {
					markdistiance = distances;
					if (mIsEnglish) {
						// Unit boundaries are in display units, so with mUnit 1.6093 the first
						// crossing is at 1609.3. Each crossing adds the elapsed time to
						// listSpeedKMPace.
						if (distances >= (howDistance * 1000) * mUnit) {
							howDistance = howDistance + 1;
							listSpeedKMPace.add(time);
						}
						// Voice markers move only while the finished-unit count differs from the
						// distance target. If distance jumped more than one interval past the
						// marker, the marker first moves to the current count. With a 1 km
						// interval, marker 1 and distance 3500, it goes to 3, then 4.
						if ((int)((int) (BLEUtility.INDOORRUN_DISTANCE_DATA)/1.6093) != ((howDistance - 1) * 1000)) {
							if (distances >= howDistanceSound * SettingsActivity.switchGetVoicerate(this) * 1000) {
								if (distances - howDistanceSound * SettingsActivity.switchGetVoicerate(this) * 1000 > SettingsActivity.switchGetVoicerate(this) * 1000) {
									howDistanceSound = (int) (distances / 1000 / SettingsActivity.switchGetVoicerate(this));
								}

								markTimePace = time;
								howDistanceSound = howDistanceSound + 1;
							}
						}

						// Miles come from metres divided by 1000 and by 1.6093, with two decimals.
						choiseSetText(SportDataChangeActivity.CHANGE_DISTANCE, Arith.saveTwoPoint(2, distances / 1000f / 1.6093));
						mMapDistance.setText(Arith.saveTwoPoint(2, distances / 1000f / 1.6093));
						mControlDistance.setText(Arith.saveTwoPoint(2, distances / 1000f / 1.6093));//control
						// The footer number is the unit in progress, one past the completed count.
						mPosition.setText((listSpeedKM.size() + 1) + "");
						mPaceDistance.setText(Arith.saveTwoPoint(2, distances / 1000f / 1.6093));
					} else {
						if (distances >= (howDistance * 1000) * mUnit) {
							howDistance = howDistance + 1;
							listSpeedKMPace.add(time);
						}
						// The same marker logic as the English branch, compared against the
						// distance target in metres directly.
						if (BLEUtility.INDOORRUN_DISTANCE_DATA != ((howDistance - 1) * 1000)) {
							if (distances >= howDistanceSound * SettingsActivity.switchGetVoicerate(this) * 1000) {
								if (distances - howDistanceSound * SettingsActivity.switchGetVoicerate(this) * 1000 > SettingsActivity.switchGetVoicerate(this) * 1000) {
									howDistanceSound = (int) (distances / 1000 / SettingsActivity.switchGetVoicerate(this));
								}
	
								if (SettingsActivity.switchGetVoicerate(this) < 0.5) {
									markTimePace = time;
									howDistanceSound = howDistanceSound + 1;
								} else {
									markTimePace = time;
									howDistanceSound = howDistanceSound + 1;
								}
							}
						}

						choiseSetText(SportDataChangeActivity.CHANGE_DISTANCE, Arith.saveTwoPoint(2, distances / 1000f) + "");
						mMapDistance.setText(Arith.saveTwoPoint(2, distances / 1000f) + "");
						mControlDistance.setText(Arith.saveTwoPoint(2, distances / 1000f) + "");//control
						mPosition.setText((listSpeedKM.size() + 1) + "");
						mPaceDistance.setText(Arith.saveTwoPoint(2, distances / 1000f) + "");
					}
					
					// One split per completed unit. At 2010 m with one split stored,
					// (int)(2010/1000) is 2 and 1 < 2, so the current time is added as the second
					// split and the fastest split is recalculated.
					if (listSpeedKM.size() < (int) (distances / (1000 * mUnit))) {
						listSpeedKM.add(time);
						mAdapter.setListSpeedKM(listSpeedKM);
						refreshFasePace();
					}
				}
			}
			
			if (mIsEnglish) {
				if (distances == 0) {
					choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, "--");
					choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, "0.0");
				}else if(time != 0 && distances > 5){
					// Average pace in miles: seconds per mile times 1000 for the formatter, with
					// metres first converted to miles. It is drawn only after distance passes 5.
					choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances/1.6093, 1000))));
					mAvPace.setText(DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances/1.6093, 1000))));
					choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, getAVSpeed((int) (distances/1.6093), time));
				}

				// Speed arrived multiplied by 1.6093. Dividing back and adding 1 gives the shown
				// tenths, so 161 becomes (int)100.04 + 1 = 101, shown as 10.1, and 0 stays 0.
				int shownSpeed = speed == 0 ? 0 : (int)(speed/1.6093f) + 1;
				if (shownSpeed != markspeed) {
					markspeedSend = shownSpeed;
					markspeed = shownSpeed;
					if(mControlSpeed != null)
						mControlSpeed.setText((markspeed / 10) + "." + (markspeed % 10));//control
					choiseSetText(SportDataChangeActivity.CHANGE_SPEED, (markspeed / 10) + "." + (markspeed % 10));
					choiseSetText(SportDataChangeActivity.CHANGE_PEISU, getPeisuFromSpeed((speed/1.6093f) / 10));
				}
			} else {
				if (distances == 0) {
					choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, "--");
					choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, "0.0");
				}else if(time != 0 && distances > 5){
					// Average pace in milliseconds per km. For example, 600 s over 2000 m gives
					// 600000 / 2 = 300000, shown as five minutes per km.
					choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances, 1000))));
					mAvPace.setText(DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances, 1000))));
					choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, getAVSpeed(distances, time));
				}

				// Speed in tenths: 85 shows 8.5, and its pace is 3600 / 8.5 s per km.
				if (speed != markspeed) {
					if(mControlSpeed != null)
						mControlSpeed.setText((speed / 10) + "." + (speed % 10));//control
					choiseSetText(SportDataChangeActivity.CHANGE_SPEED,(speed / 10) + "." + (speed % 10));
					choiseSetText(SportDataChangeActivity.CHANGE_PEISU, getPeisuFromSpeed(speed / 10f));
					markspeedSend = markspeed = speed;
				}
			}

			// When the resistance panel exists, resistance is also shown in the CHANGE_INCLINE
			// slot. The incline block below writes over it only when incline changes.
			if(mControlZuli != null){
				mControlZuli.setText(markZuLi + "");
				choiseSetText(SportDataChangeActivity.CHANGE_INCLINE, markZuLi + "");
			}
			
			// On other machines the track animation follows speed. At 10 tenths or more it starts,
			// or a pending stop is cancelled; below that a stop is posted 2 s later. isShowAnim
			// makes each switch fire once.
			if (isNeedPaodaoAnima && BaseBleService.type != 0) {
				if (speed >= 10) {
					if(isShowAnim){
						isShowAnim = !isShowAnim;
						if(!mAnimationDrawable.isRunning())
							mAnimationDrawable.start();
						else 
							mRunAnimation.removeCallbacks(runnable);
					}
				}else {
					if(!isShowAnim){
						isShowAnim = !isShowAnim;
						mRunAnimation.postDelayed(runnable, 2000);
					}
				}
			}

			// Calories in tenths are shown with one decimal, so 1234 shows 123.4.
			if (calroies != tempC) {
				calroies = tempC;
				if (this.calroies != markcalroies) {
					{
						choiseSetText(SportDataChangeActivity.CHANGE_KCAL, Arith.div(calroies, 10.0, 1) + "");
						markcalroies = calroies;
					}
				}
			}

			if (markincline != incline) {
				markinclineSend = incline;
				markincline = incline;
				// Compares against the static incline, which setText1 set to the same value.
				if (maxIncline < IndoorStartRunActivity.incline) {
					maxIncline = incline;
				}
				choiseSetText(SportDataChangeActivity.CHANGE_INCLINE, incline + "");
				if(mControlIncline != null)
					mControlIncline.setText(incline + "");//control
			}

		} 

		if (BLEUtility.START_STOP == 0) {
			int i = time / 30 - 1;
			byte[] sendData = { mTreadmillState.SYS_DATA, mTreadmillState.DATA_CACHECACHE, (byte) ((i) % 256),(byte) ((i) / 256) };
		}

		// On a treadmill the animation runs while the step count keeps changing. It stops 2 s
		// after an update arrives with the same count.
		if (steps != marksteps) {
			marksteps = steps;
			choiseSetText(SportDataChangeActivity.CHANGE_STEPS, steps + "");
			if (isNeedPaodaoAnima && BaseBleService.type == 0) {
				if(isShowAnim){
					isShowAnim = !isShowAnim;
					if(!mAnimationDrawable.isRunning())
						mAnimationDrawable.start();
					else 
						mRunAnimation.removeCallbacks(runnable);
				}
			}
		}else {
			if (isNeedPaodaoAnima && BaseBleService.type == 0) {
					if(!isShowAnim){
						isShowAnim = !isShowAnim;
						mRunAnimation.postDelayed(runnable, 2000);
					}
			}
		}

		// Average cadence is total steps over elapsed minutes: 1500 steps in 600 s gives 1500 / 10
		// = 150. It is skipped while time is 0.
		if (Arith.div(time, 60) != 0) {
			String stepf = (int) Arith.div(steps, Arith.div(time, 60), 0) + "";
			choiseSetText(SportDataChangeActivity.CHANGE_AVSTEPF, stepf);
		}

		// Broadcasts values in metric, with distance divided back by mUnit. Speed is metres per
		// second times 3.6, so 1000 m in 300 s gives 12.0. Speed is added only when time is above
		// 0, and pace only when distance is above 5.
		Intent intent = new Intent();
		intent.setAction(ScreenObserver.SCREEN_DATA);
		intent.putExtra("screenDistance", Arith.div(distances/ mUnit, 1000, 2) + "");
		intent.putExtra("amapLocationScreen", 0f);
		intent.putExtra("screenTime", HHMMSS.secToTime(time));
		if (time > 0)
			intent.putExtra("screenSpeed", Arith.div(distances/ mUnit * 3.6, (time), 2) + "");
		if(distances != 0 && time != 0 && distances > 5)
			intent.putExtra("screenPace", DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances/ mUnit, 1000))));
		sendBroadcast(intent);

		refreshTargetProgress();
	}

	/**
	 * Formats seconds as text with Chinese unit words: 3725 gives 1小时2分钟5秒. Exactly 3600 or 60
	 * fall to the lower branch, giving 60分钟0秒 and 60秒.
	 */
	private String choiseTime(int time) {
		String currentTime = "";
		if (time > 3600) {
			int hourTemp = time / 3600;
			int minTime = time % 3600;
			currentTime = hourTemp + "小时" + minTime / 60 + "分钟" + minTime % 60 + "秒";
		} else if (time > 60) {
			currentTime = time / 60 + "分钟" + time % 60 + "秒";
		} else {
			currentTime = time + "秒";
		}
		return currentTime;
	}

	/**
	 * Set once in onCreate from BLEUtility.INDOORRUN_MODE.
	 */
	private int indoorrun_model;
	private int mapid = 0;
	private int mWhatpage;
	private TextView mMapTime;

	/**
	 * stateStop does its work only while this is false.
	 */
	private boolean isStop = false;

	/**
	 * Reports a plan day as done, from the upload thread, when the user is logged in with a uid. A
	 * reply with code 0 updates the local plan row (when pid and date exist) and sends 1008. Code
	 * 1000 only sends 1008. A null reply saves the date and pid in plan_no_commit_state and sends
	 * 1009.
	 */
	private void submitState(Context context, String tDate, String pid) {
		if (Utility.isLogin && GetPerson.getInstance().getPerson(IndoorStartRunActivity.this) != null && GetPerson.getInstance().getPerson(IndoorStartRunActivity.this).getUid() != null) {
			Log.i("iiiii状态第四步", "状态第四步");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("datetime", tDate);
			params.put("l", "cn&zh");
			params.put("uid", GetPerson.getInstance().getPerson(IndoorStartRunActivity.this).getUid());
			if(handler != null)
				mConnect.setHandle(handler);
			String result = mConnect.sendHttp2(NewUtitity.submit_state_url, params);
			JSONObject jsonArray;
			if (result != null) {
				try {
					jsonArray = new JSONObject(result);
					
					if(jsonArray.has("code")){
						if(jsonArray.getInt("code") == 0){
							if(handler != null){
								Log.i("iiiii状态第六步", "状态第六步");
								PlanDetailList_db pdDb = new PlanDetailList_db(context);
								if (pid != null && tDate != null) {
									pdDb.update_state(GetPerson.getInstance().getPerson(IndoorStartRunActivity.this).getUid(), pid, tDate);
								}
								if (handler != null) {
									Message msg = new Message();
									msg.what = 1008;
									handler.sendMessage(msg);
								}
							}
						}else if(jsonArray.getInt("code") == 1000){
							if (handler != null) {
								Message msg = new Message();
								msg.what = 1008;
								handler.sendMessage(msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.i("iiiii状态第七步", "状态第七步");
				if(tDate != null && pid != null){
					SharedPreferences sp = context.getSharedPreferences("plan_no_commit_state", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("plan_no_commit_state_select", tDate);
					editor.putString("plan_no_commit_state_pid", pid);
					editor.commit();
					Log.i("iiiii状态第八步", "状态第八步");						
				}
				
				if (handler != null) {
					Message msg = new Message();
					msg.what = 1009;
					handler.sendMessage(msg);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (notificationManager != null) {
			notificationManager.cancel(notificationID);
		}
	}

	@Override
	protected void onPause() {
		// While the screen is in the background, a notification leads back to it. SINGLE_TOP
		// reuses this instance when it is on top of its task instead of creating another.
		super.onPause();
		Intent notificationIntent = new Intent(this,IndoorStartRunActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notify2 = new Notification.Builder(this)
				.setContentIntent(contentIntent)
				.setContentTitle(getResources().getString(R.string.outdoor_running_back))
				.setContentText(getResources().getString(R.string.outdoor_click_open))
				.setSmallIcon(R.drawable.logo).build();

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationID, notify2);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Clearing RUNVIEW ends the SaveData loop after its current sleep.
	 */
	@Override
	protected void onDestroy() {
		notificationManager.cancel(notificationID);
		screenObserver.stopScreenStateUpdate();//注销监听广播
		unbindService(conn);
		super.onDestroy();
		unregBroadcast();
		BLEUtility.RUNVIEW = false;
	}
	
	/**
	 * Builds a snapshot of the run so far, marked not uploaded with a time-based rid. It adds the
	 * snapshot to HistoryTemp_db and keeps it as lastItemEntity for runFinish. SaveData calls it
	 * on every tick once distance reaches 20.
	 */
	public void addTempHistory() {
		if (datetime == null) {
			long currenttime = System.currentTimeMillis() - time * 1000;
			datetime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
					.format(new Date(currenttime));
		}

		HistoryItemEntity historyItemEntity = new HistoryItemEntity();

		if (Utility.isLogin) {
			historyItemEntity.setUid(Integer.valueOf(GetPerson.getInstance().getPerson(this).getUid()));
			historyItemEntity.setUsername(GetPerson.getInstance().getPerson(this).getUsername());
		} else {
			historyItemEntity.setUid(0);
			historyItemEntity.setUsername("0");
		}
		
		historyItemEntity.setRid(System.currentTimeMillis() + "");
		historyItemEntity.setDatetime(datetime);
		historyItemEntity.setType(BaseBleService.type + "");
		historyItemEntity.setModel(BLEUtility.MODEL);
		historyItemEntity.setSerial(BLEUtility.SERIAL);
		historyItemEntity.setRuntime(time);
		historyItemEntity.setDistance(distances);
		historyItemEntity.setCalories(calroies / 10);
		historyItemEntity.setSteps(steps);
		historyItemEntity.setScore("0");
		historyItemEntity.setSportData(sportdata());
		historyItemEntity.setIs_upload(1);
		historyItemEntity.setMapid(mapid);
		historyItemEntity.setMid(mapid);
		historyItemEntity.setRefid(indoorrun_model);// 运动模式
		historyItemEntity.setmTitle(HistoryUtil.time_title(historyItemEntity.getDatetime()));

		HistoryTemp_db history_temp_db = new HistoryTemp_db(this);
		history_temp_db.add(historyItemEntity);
		lastItemEntity = historyItemEntity;
	}

	/**
	 * Wraps the rows in brackets to form an array, for example [[8.5,2,150,140,300,1000,0]]; with
	 * no rows it gives [].
	 */
	public String sportdata() {
		return "[" + sportdatas + "]";
	}

	/**
	 * synchronized because SaveData and the main thread (through saveLastSportDatas) both append.
	 * The first row is stored alone, and each later row is added after a comma.
	 */
	public synchronized void addSportData(String v, String h, String f, String b,String t, String l, String u) {
		String sportdata = "[" + v + "," + h + "," + f + "," + b + ","	+ t + "," + l + "," + u + "]";
		if (sportdatas != "")
			sportdatas += "," + sportdata;
		else
			sportdatas = sportdata;
	}

	/**
	 * Worker that captures the totals when it is built. In plan mode it first submits the plan
	 * state when the run reached the planned minutes less 3 seconds; 30 minutes needs time of at
	 * least 1797. It then calls upload.
	 */
	class UploadRecordTask extends Thread {
		int time = 0;
		int distance = 0;
		int calroies = 0;
		int steps = 0;

		public UploadRecordTask(int time, int distance, int calroies, int steps) {
			this.time = time;
			this.distance = distance;
			this.calroies = calroies;
			this.steps = steps;
		}

		public void run() {
			if (indoorrun_model == 4) {
				Log.i("iiiii", "提交计划状态第一步");
				Intent intent = getIntent();
				Bundle bu = intent.getExtras();
				// The plan bean comes from the TraningTaskBean extra of the launching intent.
				TraningTaskBean traningTaskBean = (TraningTaskBean) bu.getSerializable("TraningTaskBean");
				if(traningTaskBean != null){
					Log.i("iiiii状态第二步", traningTaskBean.toString());
					if(traningTaskBean.getTime() == null){
					}else if(Integer.valueOf(traningTaskBean.getTime())*60 - 3 <= time){
						Log.i("iiiii状态第三步", traningTaskBean.toString());
						submitState(IndoorStartRunActivity.this, traningTaskBean.getT(), traningTaskBean.getId());
					}
				}
			}

			upload(time, distance, calroies, steps);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting:
			startActivityForResult(new Intent(this, SettingsActivitySport.class),10);
			break;
		case R.id.indoor_text_detail:
			text_detail.setTextColor(getResources().getColor(R.color.white));
			text_control.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
			text_pace.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
			text_detail.setTextSize(16);
			text_control.setTextSize(14);
			text_pace.setTextSize(14);
			indoor_sport_control.setVisibility(View.GONE);
			indoor_data_line.setVisibility(View.VISIBLE);
			linePace.setVisibility(View.GONE);
			break;
		case R.id.indoor_text_control:
			// The control tab first asks through OpenControlDialog, which receives handler1.
			// handler1 code 1 shows the tab and sets isOpenedControl, after which taps go straight
			// there.
			if(isOpenedControl){
				handler1.sendEmptyMessage(1);
			}else {
				OpenControlDialog openControlDialog = new OpenControlDialog(this, R.style.customIsOpenbluDailogStyle, R.layout.custom_opencontrol_dialog,handler1);
				openControlDialog.setCanceledOnTouchOutside(false);
				openControlDialog.show();
			}
			break;
		case R.id.indoor_text_pace:
			text_detail.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
			text_control.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
			text_pace.setTextColor(getResources().getColor(R.color.white));
			text_detail.setTextSize(14);
			text_control.setTextSize(14);
			text_pace.setTextSize(16);
			indoor_sport_control.setVisibility(View.GONE);
			indoor_data_line.setVisibility(View.GONE);
			linePace.setVisibility(View.VISIBLE);
			break;
		// Under 20 distance units StopRunLow asks first, using handler1, whose code 2 sends the
		// stop. Otherwise the last row is saved before the stop is sent.
		case R.id.pause_tv:
			if (distances < 20) {
				DialogUtil.StopRunLow(this, handler1);
			}else {
				saveLastSportDatas();
				BlueToothSendData.sendStop(binder,mTreadmillState);
			}
			break;
		case R.id.start_run_end_bt:
			// Other machines follow the same stop rule as pause_tv, with the button showing the
			// stopping label.
			if(BaseBleService.type != 0){
				if (distances < 20) {
					DialogUtil.StopRunLow(this, handler1);
				}else{
					start_run_end_bt.setText(getResources().getString(R.string.stopping));

					saveLastSportDatas();
					BlueToothSendData.sendStop(binder,mTreadmillState);
				}

			}else {
				// A treadmill with IS_PAUSE toggles pause and continue by isPaused. Without it,
				// the button alternates between stop (isFirstClickPause true) and runFree (false).
				// TREALMILL_PAUSE and TREALMILL_START set the same flags.
				if (BLEUtility.IS_PAUSE) {
					if(isPaused)
						BlueToothSendData.sendContinue(binder,mTreadmillState);
					else 
						BlueToothSendData.sendPause(binder,mTreadmillState);
				} else {
					if (isFirstClickPause) {
						isTreallmillFirstClickStart = true;
						isFirstClickPause = false;
						if (distances < 20) {
							DialogUtil.StopRunLow(this, handler1);
						}else {
							BlueToothSendData.sendStop(binder,mTreadmillState);
						}
					} else {
						isTreallmillFirstClickPause = true;
						isFirstClickPause = true;
						BlueToothSendData.runFree(binder,mTreadmillState);
					}
				}
			}

			break;
		case R.id.start_run_calorie:
			openChangeActivity(4, myUnitChange.four, (String) four.getText());
			break;
		case R.id.start_run_time:
			openChangeActivity(2, myUnitChange.two, (String) two.getText());
			break;
		case R.id.start_run_peisu:
			openChangeActivity(3, myUnitChange.three, (String) three.getText());
			break;
		case R.id.heart_rate_line:
			openChangeActivity(5, myUnitChange.five, (String) five.getText());
			break;
		case R.id.indoor_one:
			openChangeActivity(1, myUnitChange.one, (String) one.getText());
			break;
		case R.id.run_map_btn:
			mMapLayout.setVisibility(View.VISIBLE);
			mAllDetailsLayout.setVisibility(View.GONE);
			break;
		case R.id.close_mapview:
			mMapLayout.setVisibility(View.GONE);
			mAllDetailsLayout.setVisibility(View.VISIBLE);
			break;
			
		// Preset speeds are whole units from initControlView, times 10 for the tenths the machine
		// uses. Incline stays at markincline.
		case R.id.speed_12:
			BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markincline, speed12*10);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.speed_9:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markincline, speed9*10);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.speed_6:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markincline, speed6*10);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.speed_3:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markincline, speed3*10);
			OutdoorRunStart.virbate(this);
			break;
		// Argument order depends on the machine: other machines get resistance first and the level
		// second, while treadmills get the incline level first with the pending speed.
		case R.id.incline_12:
			if(BaseBleService.type != 0 && BaseBleService.type != 5){
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markZuLi, 12);
			}else {
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 12, markspeedSend);
			}
			OutdoorRunStart.virbate(this);
			break;
		case R.id.incline_9:
			if(BaseBleService.type != 0 && BaseBleService.type != 5){
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markZuLi, 9);
			}else {
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 9, markspeedSend);
			}
			OutdoorRunStart.virbate(this);
			break;
		case R.id.incline_6:
			if(BaseBleService.type != 0 && BaseBleService.type != 5){
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markZuLi, 6);
			}else {
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 6, markspeedSend);
			}
			OutdoorRunStart.virbate(this);
			break;
		case R.id.incline_3:
			if(BaseBleService.type != 0 && BaseBleService.type != 5){
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, markZuLi, 3);
			}else {
				BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 3, markspeedSend);
			}
			OutdoorRunStart.virbate(this);
			break;
		// Resistance presets send the level first and markincline second.
		case R.id.zuli_10:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 10, markincline);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.zuli_8:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 8, markincline);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.zuli_4:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 4, markincline);
			OutdoorRunStart.virbate(this);
			break;
		case R.id.zuli_2:
			BlueToothSendData.sendIncAndSpeed(binder, mTreadmillState, 2, markincline);
			OutdoorRunStart.virbate(this);
			break;
		}
	}

	/**
	 * Opens the metric picker with the slot's current type and text. The request code 1 to 5 tells
	 * onActivityResult which slot to update.
	 */
	private void openChangeActivity(int requestCode, int sportType, String oldValue) {
		Intent intent = new Intent(this, SportDataChangeActivity.class);
		intent.putExtra(SportDataChangeActivity.CHANGE_DATA_TYPE, sportType);
		intent.putExtra(SportDataChangeActivity.CHANGE_DATA_VALUE, oldValue);
		intent.putExtra(SportDataChangeActivity.CHANGE_DATA_SPORTTYPE, BaseBleService.type);
		intent.putExtra(SportDataChangeActivity.CHANGE_DATA_ISENGLISH, IndoorStartRunActivity.this.mIsEnglish);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode != RESULT_CANCELED){
			String unit = data.getStringExtra(SportDataChangeActivity.CHANGE_DATA_UNIT);
			switch (requestCode) {
			case 1:
				myUnitChange.one = resultCode;
				mOneUnit.setText(unit);
				if(BaseBleService.type == 0 || BaseBleService.type == 5)
					fiveSportDataTypeEditor.putInt("treadmill_fiveSportDataType_one", resultCode);
				else 
					fiveSportDataTypeEditor.putInt("other_fiveSportDataType_one", resultCode);
				fiveSportDataTypeEditor.commit();
				break;
			case 2:
				myUnitChange.two = resultCode;
				mTwoUnit.setText(unit);
				if(BaseBleService.type == 0 || BaseBleService.type == 5)
					fiveSportDataTypeEditor.putInt("treadmill_fiveSportDataType_two", resultCode);
				else 
					fiveSportDataTypeEditor.putInt("other_fiveSportDataType_two", resultCode);
				fiveSportDataTypeEditor.commit();
				break;
			case 3:
				myUnitChange.three = resultCode;
				mThreeUnit.setText(unit);
				if(BaseBleService.type == 0 || BaseBleService.type == 5)
					fiveSportDataTypeEditor.putInt("treadmill_fiveSportDataType_three", resultCode);
				else 
					fiveSportDataTypeEditor.putInt("other_fiveSportDataType_three", resultCode);
				fiveSportDataTypeEditor.commit();
				break;
			case 4:
				myUnitChange.four = resultCode;
				mFourUnit.setText(unit);
				if(BaseBleService.type == 0 || BaseBleService.type == 5)
					fiveSportDataTypeEditor.putInt("treadmill_fiveSportDataType_four", resultCode);
				else 
					fiveSportDataTypeEditor.putInt("other_fiveSportDataType_four", resultCode);
				fiveSportDataTypeEditor.commit();
				break;
			case 5:
				myUnitChange.five = resultCode;
				mFiveUnit.setText(unit);
				if(BaseBleService.type == 0 || BaseBleService.type == 5)
					fiveSportDataTypeEditor.putInt("treadmill_fiveSportDataType_five", resultCode);
				else 
					fiveSportDataTypeEditor.putInt("other_fiveSportDataType_five", resultCode);
				fiveSportDataTypeEditor.commit();
				break;
			default:
				break;
			}
			
			refreshDataChangeUI();
		}
		
		if(requestCode == 10 && setupUtil.isHighlight()){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Adds a last row in the same column order as SaveData. Its cadence is the whole-run average,
	 * so 1500 steps in 600 s gives 150. Moving nowtime and nowdistance stops SaveData from adding
	 * a near-duplicate row right away.
	 */
	private void saveLastSportDatas(){
		String valuev = Arith.div(speed, 10.0, 1) + "";
		String valueh = incline + "";
		String valuef = time == 0 ? "0" : ((int)(steps/(float)(time/60.0))) + "";
		String valueb = heartrate + "";// 心率
		String valuet = time + "";
		nowtime = time;// 时间实时改变，避免记录点过多
		nowdistance = distances;
		String valuec = distances + "";// 距离

		addSportData(valuev, valueh, valuef, valueb, valuet, valuec, 0 + "");
	}
	
	/**
	 * Repeats every 150 ms while a plus control is held. It raises only the pending value of the
	 * pressed control, up to its BLEUtility maximum. The touch handler removes it and sends the
	 * value on release.
	 */
	private Runnable addRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(isClickSpeedView){
				if(markspeedSend + 1 <= BLEUtility.MAX_SPEED){
					markspeedSend += 1;
					mControlSpeed.setText((markspeedSend/10) + "." + (markspeedSend%10));//control
				}
			}else if(isClickInclineView){
				if(markinclineSend + 1 <= BLEUtility.MAX_INCLINE){
					markinclineSend += 1;
					mControlIncline.setText(markinclineSend + "");//control
				}
			}else if(isClickZuliView){
				if(markZuLiSend + 1 <= BLEUtility.MAX_ZULI){
					markZuLiSend += 1;
					mControlZuli.setText(markZuLiSend + "");//control
				}
			}
			handler.postDelayed(this, 150);
		}
	};
	
	/**
	 * The mirror of addRunnable for minus controls, stopping at each BLEUtility minimum.
	 */
	private Runnable reduceRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(isClickSpeedView){
				if(markspeedSend - 1 >= BLEUtility.MIN_SPPED){
					markspeedSend -= 1;
					mControlSpeed.setText((markspeedSend/10) + "." + (markspeedSend%10));//control
				}
			}else if(isClickInclineView){
				if(markinclineSend - 1 >= BLEUtility.MIN_INCLINE){
					markinclineSend -= 1;
					mControlIncline.setText(markinclineSend + "");//control
				}
			}else if(isClickZuliView){
				if(markZuLiSend - 1 >= BLEUtility.MIN_ZULI){
					markZuLiSend -= 1;
					mControlZuli.setText(markZuLiSend + "");//control
				}
			}
			handler.postDelayed(this, 150);
		}
	};
	
	/**
	 * On every fifth call (execNumer divisible by 5), and only if the machine has an incline, it
	 * sends the incline again with the shown speed. A negative incline is sent as 0.
	 */
	private void changeIncline(int execNumer) {
		if (execNumer % 5 == 0) {

			if (BLEUtility.MAX_INCLINE != 0) {
				if (incline >= 0) {
					BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, incline, markspeed);
				} else {
					BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, 0, markspeed);
				}
			}
		}
	}

	/**
	 * A metric may sit in several slots. Each matching slot gets the value, and the others are
	 * left as they are.
	 */
	private void choiseSetText(int ChangeType, String value) {
		if(myUnitChange.one == ChangeType)
			one.setText(value);
		if(myUnitChange.two == ChangeType)
			two.setText(value);
		if(myUnitChange.three == ChangeType)
			three.setText(value);
		if(myUnitChange.four == ChangeType)
			four.setText(value);
		if(myUnitChange.five == ChangeType)
			five.setText(value);
	}
	
    /**
     * Back is blocked and a hint is shown, so a run ends only through the stop controls.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(keyCode == KeyEvent.KEYCODE_BACK){
           Toast.makeText(this,R.string.stop_first,Toast.LENGTH_LONG).show();
           return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Final-save step. While a run is in progress it adds the last row and, once per activity,
     * starts UploadRecordTask if distance reaches Utility.min_diatance and a person is known. It
     * then requests sport data, sets end to 1 if no other end was reported, and sends the values
     * through setText1 for a last redraw.
     */
    public void stateStop(int tempS, int incline, int timer, int distance, int tempC, int tempP, int heartRate, int zuli) {
		if (!isStop) {
			if (stop) {
				stop = false;
				saveLastSportDatas();
				if (!save_data) {
					save_data = true;
					if (distances >= Utility.min_diatance && GetPerson.getInstance().getPerson(IndoorStartRunActivity.this) != null) {
						Log.e("uuuuuuuuuuuu", "" + distances);
						new UploadRecordTask(time, distances, calroies, steps).start();
					}
				}
			}
			
			BlueToothSendData.sendSportData(binder,mTreadmillState);
			if (end == 0)
				end = 1;
			setText1(tempS, incline, timer, distance, tempC, tempP, heartRate, zuli);
			
			Message handleMessage = new Message();
			handleMessage.what = MESSAGT_PROCESSUI;
			handler.sendMessage(handleMessage);
		}
	}

	/**
	 * When the screen turns on while still locked, ScreenObserverActivity opens after 500 ms.
	 * onUserPresent cancels it if the user unlocks first.
	 */
	@Override
	public void onScreenOn() {
		if(ScreenObserver.isScreenLocked(this))
			screenHandler.postDelayed(runnable2, 500);
	}
	
	@Override
	public void onScreenOff() {
		Intent intent = new Intent();
		intent.setAction(ScreenObserver.SCREEN_FNISH);
		sendBroadcast(intent);
	}

	@Override
	public void onUserPresent() {
		screenHandler.removeCallbacks(runnable2);
	}
	
	/**
	 * Passes metric distance (display value divided by mUnit, in km), the formatted time and the
	 * unit flag to ScreenObserverActivity.
	 */
	Runnable runnable2 = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(IndoorStartRunActivity.this,ScreenObserverActivity.class);
			intent.putExtra("screenDistance", Arith.div(distances / mUnit, 1000.0, 2) + "");
			intent.putExtra("screenTime", HHMMSS.secToTime(time));
			intent.putExtra("isEnglish", mIsEnglish);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Needs at least one split, which holds because setText2 calls it right after adding one. The
	 * first split counts as its own time. For [300, 590, 870], the gaps 290 and 280 make 280 the
	 * fastest, formatted as milliseconds.
	 */
	public void refreshFasePace() {
		int fasePace = listSpeedKM.get(0);
		if (listSpeedKM.size() > 1) {
			for (int i = 1; i < listSpeedKM.size(); i++) {
				if ((listSpeedKM.get(i) - listSpeedKM.get(i - 1)) < fasePace)
					fasePace = listSpeedKM.get(i) - listSpeedKM.get(i-1);
			}
		}
		mFasePace.setText(DateTimeUtils.NewformatTimeTwo(fasePace*1000));
	}
	
	/**
	 * Fraction of the target done: 2500 m of a 5000 m target gives 0.5. Calories are turned from
	 * tenths into kcal first, and plan mode uses the time target.
	 */
	private void refreshTargetProgress(){
		switch (indoorrun_model) {
		case 1:
			mTargetProgress.setProgress(distances * 1.0f / mUnit / BLEUtility.INDOORRUN_DISTANCE_DATA);
			break;
		case 4:
		case 2:
			mTargetProgress.setProgress((time * 1.0f) / (BLEUtility.INDOORRUN_TIME_DATA * 1.0f));
			break;
		case 3:
			mTargetProgress.setProgress((calroies / 10.0f) / BLEUtility.INDOORRUN_CALORIE_DATA);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Redraws every metric after a slot changes, since the new slot has no value until then.
	 * Unlike setText2 it writes all values whether or not they changed.
	 */
	private void refreshDataChangeUI(){
		if (mIsEnglish) {
			choiseSetText(SportDataChangeActivity.CHANGE_DISTANCE, Arith.div(distances/1000.0, 1.6093, 2)+"");
			if (distances == 0) {
				choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, "--");
				choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, "0.0");
			}else if(time != 0 && distances > 5){
				choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances/1.6093, 1000))));
				choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, getAVSpeed((int) (distances/1.6093), time));
			}
			int i = speed == 0 ? 0 : (int)(speed/1.6093f) + 1;
			choiseSetText(SportDataChangeActivity.CHANGE_SPEED,(i / 10) + "." + (i % 10));
			choiseSetText(SportDataChangeActivity.CHANGE_PEISU, getPeisuFromSpeed((speed/1.6093f) / 10));
		} else {
			choiseSetText(SportDataChangeActivity.CHANGE_DISTANCE, Arith.div(distances, 1000.0, 2) + "");
			if (distances == 0) {
				choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, "--");
				choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, "0.0");
			}else if(time != 0 && distances > 5){
				choiseSetText(SportDataChangeActivity.CHANGE_AVPEISU, DateTimeUtils.NewformatTimeTwo((int) Arith.div(time*1000, Arith.div(distances, 1000))));
				choiseSetText(SportDataChangeActivity.CHANGE_AVSPEED, getAVSpeed(distances, time));
			} 

			choiseSetText(SportDataChangeActivity.CHANGE_SPEED, (speed / 10) + "." + (speed % 10));
			choiseSetText(SportDataChangeActivity.CHANGE_PEISU, getPeisuFromSpeed(speed / 10f));
		}

		if (heartrate == 0) {
			choiseSetText(SportDataChangeActivity.CHANGE_HEARTRATE, "--");
		} else {
			choiseSetText(SportDataChangeActivity.CHANGE_HEARTRATE, heartrate + "");
		}

		choiseSetText(SportDataChangeActivity.CHANGE_TIME, HHMMSS.secToTime(time));
		choiseSetText(SportDataChangeActivity.CHANGE_KCAL, Arith.div(calroies, 10.0, 1) + "");
		choiseSetText(SportDataChangeActivity.CHANGE_INCLINE, incline + "");

		choiseSetText(SportDataChangeActivity.CHANGE_STEPS, steps + "");
		
		if (Arith.div(time, 60) != 0) {
			String stepf = (int) Arith.div(steps, Arith.div(time, 60), 0) + "";
			choiseSetText(SportDataChangeActivity.CHANGE_AVSTEPF, stepf);
		}
		choiseSetText(SportDataChangeActivity.CHANGE_STEPSF, saveCadence);
		choiseSetText(SportDataChangeActivity.CHANGE_WATT, markWatt + "");
	}
	
	/**
	 * Indexes 0 to 4 map to bg_paodao through bg_paodao4. Any other value leaves the background as
	 * it is.
	 */
	private void changeBackground(int which){
		switch (which) {
		case 0:
			mBackground.setImageBitmap(Utils.readBitMap(this,
					R.drawable.bg_paodao));
			break;
		case 1:
			mBackground.setImageBitmap(Utils.readBitMap(this, R.drawable.bg_paodao1));
			break;
		case 2:
			mBackground.setImageBitmap(Utils.readBitMap(this, R.drawable.bg_paodao2));
			break;
		case 3:
			mBackground.setImageBitmap(Utils.readBitMap(this, R.drawable.bg_paodao3));
			break;
		case 4:
			mBackground.setImageBitmap(Utils.readBitMap(this, R.drawable.bg_paodao4));
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reads each slot's metric from SharedPreferences. The defaults are distance, time, speed,
	 * heart rate and kcal. Each slot shows the placeholder from getSportValue and its unit label
	 * when there is one. Treadmills (type 0 or 5) and other machines use separate keys.
	 */
	private void initParameter(){
		if(BaseBleService.type == 0 || BaseBleService.type == 5){
			//跑步
			int tempOne = fiveSportDataTypeSharedPreferences.getInt("treadmill_fiveSportDataType_one", SportDataChangeActivity.CHANGE_DISTANCE);
			String unitOne = SportDataChangeUtils.getSportString(this, tempOne, mIsEnglish, BaseBleService.type);
			int tempTwo = fiveSportDataTypeSharedPreferences.getInt("treadmill_fiveSportDataType_two", SportDataChangeActivity.CHANGE_TIME);
			String unitTwo = SportDataChangeUtils.getSportString(this, tempTwo, mIsEnglish, BaseBleService.type);
			int tempThree = fiveSportDataTypeSharedPreferences.getInt("treadmill_fiveSportDataType_three", SportDataChangeActivity.CHANGE_SPEED);
			String unitThree = SportDataChangeUtils.getSportString(this, tempThree, mIsEnglish, BaseBleService.type);
			int tempFour = fiveSportDataTypeSharedPreferences.getInt("treadmill_fiveSportDataType_four", SportDataChangeActivity.CHANGE_HEARTRATE);
			String unitFour = SportDataChangeUtils.getSportString(this, tempFour, mIsEnglish, BaseBleService.type);
			int tempFive = fiveSportDataTypeSharedPreferences.getInt("treadmill_fiveSportDataType_five", SportDataChangeActivity.CHANGE_KCAL);
			String unitFive = SportDataChangeUtils.getSportString(this, tempFive, mIsEnglish, BaseBleService.type);
			
			myUnitChange.setOne(tempOne);
			one.setText(SportDataChangeUtils.getSportValue(tempOne));
			if(unitOne != null && !unitOne.equals(""))
				mOneUnit.setText(unitOne);
			
			myUnitChange.setTwo(tempTwo);
			two.setText(SportDataChangeUtils.getSportValue(tempTwo));
			if(unitTwo != null && !unitTwo.equals(""))
				mTwoUnit.setText(unitTwo);
			
			myUnitChange.setThree(tempThree);
			three.setText(SportDataChangeUtils.getSportValue(tempThree));
			if(unitThree != null && !unitThree.equals(""))
				mThreeUnit.setText(unitThree);
			
			myUnitChange.setFour(tempFour);
			four.setText(SportDataChangeUtils.getSportValue(tempFour));
			if(unitFour != null && !unitFour.equals(""))
				mFourUnit.setText(unitFour);
			
			myUnitChange.setFive(tempFive);
			five.setText(SportDataChangeUtils.getSportValue(tempFive));
			if(unitFive != null && !unitFive.equals(""))
				mFiveUnit.setText(unitFive);
		}else {
			int tempOne = fiveSportDataTypeSharedPreferences.getInt("other_fiveSportDataType_one", SportDataChangeActivity.CHANGE_DISTANCE);
			String unitOne = SportDataChangeUtils.getSportString(this, tempOne, mIsEnglish, BaseBleService.type);
			int tempTwo = fiveSportDataTypeSharedPreferences.getInt("other_fiveSportDataType_two", SportDataChangeActivity.CHANGE_TIME);
			String unitTwo = SportDataChangeUtils.getSportString(this, tempTwo, mIsEnglish, BaseBleService.type);
			int tempThree = fiveSportDataTypeSharedPreferences.getInt("other_fiveSportDataType_three", SportDataChangeActivity.CHANGE_SPEED);
			String unitThree = SportDataChangeUtils.getSportString(this, tempThree, mIsEnglish, BaseBleService.type);
			int tempFour = fiveSportDataTypeSharedPreferences.getInt("other_fiveSportDataType_four", SportDataChangeActivity.CHANGE_HEARTRATE);
			String unitFour = SportDataChangeUtils.getSportString(this, tempFour, mIsEnglish, BaseBleService.type);
			int tempFive = fiveSportDataTypeSharedPreferences.getInt("other_fiveSportDataType_five", SportDataChangeActivity.CHANGE_KCAL);
			String unitFive = SportDataChangeUtils.getSportString(this, tempFive, mIsEnglish, BaseBleService.type);
			
			myUnitChange.setOne(tempOne);
			one.setText(SportDataChangeUtils.getSportValue(tempOne));
			if(unitOne != null && !unitOne.equals(""))
				mOneUnit.setText(unitOne);
			
			myUnitChange.setTwo(tempTwo);
			two.setText(SportDataChangeUtils.getSportValue(tempTwo));
			if(unitTwo != null && !unitTwo.equals(""))
				mTwoUnit.setText(unitTwo);
			
			myUnitChange.setThree(tempThree);
			three.setText(SportDataChangeUtils.getSportValue(tempThree));
			if(unitThree != null && !unitThree.equals(""))
				mThreeUnit.setText(unitThree);
			
			myUnitChange.setFour(tempFour);
			four.setText(SportDataChangeUtils.getSportValue(tempFour));
			if(unitFour != null && !unitFour.equals(""))
				mFourUnit.setText(unitFour);
			
			myUnitChange.setFive(tempFive);
			five.setText(SportDataChangeUtils.getSportValue(tempFive));
			if(unitFive != null && !unitFive.equals(""))
				mFiveUnit.setText(unitFive);
		}
	 }	
	

	public String getPeisuFromSpeed(float f) {
		String peisu = "--";
		if (f > 0) {
			peisu = DateTimeUtils.NewformatTimeTwo((long) ((3600 / f) * 1000));
		}
		return peisu;
	}
	
	/**
	 * Average speed in units per hour with one decimal, as metres per second times 3.6: 3000 m in
	 * 900 s gives 12.0. Time 0 gives 0.0.
	 */
	public String getAVSpeed(int tempDistance, int time) {
		String avspeed = "0.0";
		if (time != 0) {
			avspeed = Arith.div(Arith.div(tempDistance, time) * 3.6, 1.0, 1) + "";
		}
		
		return avspeed;
	}
	
	private GuideUtil guideUtil = null;

	private void guide() {
		guideUtil = GuideUtil.getInstance();
		ViewStub yinViewStub = (ViewStub) findViewById(R.id.guide_view_sport);
		guideUtil.initGuide(this, yinViewStub, 2);
	}
	
	/**
	 * Stops the track animation. It is posted 2 s after movement stops and removed if movement
	 * comes back first.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mAnimationDrawable.stop();
		}
	};
	
	/**
	 * isPaused follows the machine's pause state set by handler. isFirstClickPause chooses stop or
	 * runFree on the treadmill button. The two isTreallmill flags alternate between statusStop and
	 * statusEnd so each side switches the UI once.
	 */
	private boolean isPaused = false;
	private boolean isOpenedControl = false;
	private boolean isFirstClickPause = true;
	private boolean isTreallmillFirstClickPause = true;
	private boolean isTreallmillFirstClickStart = true;
	
	/**
	 * Handler shared with the dialogs and SaveData: 1 shows the control tab, 2 sends a stop, and 4
	 * redraws the cadence slot.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				isOpenedControl = true;
				text_detail.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
				text_control.setTextColor(getResources().getColor(R.color.white));
				text_pace.setTextColor(getResources().getColor(R.color.sport_fragment_textcolor));
				text_detail.setTextSize(14);
				text_control.setTextSize(16);
				text_pace.setTextSize(14);
				indoor_sport_control.setVisibility(View.VISIBLE);
				indoor_data_line.setVisibility(View.GONE);
				linePace.setVisibility(View.GONE);
				break;
			case 2:
				start_run_end_bt.setText(getResources().getString(R.string.stopping));
				BlueToothSendData.sendStop(binder,mTreadmillState);
				break;
			case 4:
				choiseSetText(SportDataChangeActivity.CHANGE_STEPSF, saveCadence);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Four preset speeds in whole units, set by initControlView from MAX_SPEED.
	 */
	private int speed12 = 0,speed9 = 0,speed6 = 0,speed3 = 0;

	/**
	 * Inflates only the panels the machine supports: speed when MAX_SPEED is above 8, and incline
	 * or resistance when its maximum is positive. The control tab is hidden when none apply.
	 * Otherwise mControlSpeed, mControlIncline and mControlZuli stay null, which is why setText2
	 * checks them.
	 */
	private void initControlView(){
		mControlDistance = (TextView) findViewById(R.id.indoor_control_distance);
		mControlDistanceUnit = (TextView) findViewById(R.id.indoor_control_distance_unit);
		mControlTime = (TextView) findViewById(R.id.indoor_control_time);
		
		Utils.setTextType(mControlDistance);
		Utils.setTextType(mControlTime);
		
		if (BLEUtility.MAX_SPEED > 8) {
			View inflate = ((ViewStub) findViewById(R.id.layout_control_speed)).inflate();
			mControlSpeed = (TextView) inflate.findViewById(R.id.indoor_eight);
			mControlSpeedUnit = (TextView) inflate.findViewById(R.id.indoor_speed_unit);
			Utils.setTextType(mControlSpeed);
			
			mControlSpeed_12 = (TextView) inflate.findViewById(R.id.speed_12);
			mControlSpeed_12.setOnClickListener(this);
			mControlSpeed_9 = (TextView) inflate.findViewById(R.id.speed_9);
			mControlSpeed_9.setOnClickListener(this);
			mControlSpeed_6 = (TextView) inflate.findViewById(R.id.speed_6);
			mControlSpeed_6.setOnClickListener(this);
			mControlSpeed_3 = (TextView) inflate.findViewById(R.id.speed_3);
			mControlSpeed_3.setOnClickListener(this);
			
			// MAX_SPEED in tenths is split into fifths and turned into whole units. For example,
			// 200 gives 40 per step and presets 4, 8, 12 and 16.
			int tempSpeed = BLEUtility.MAX_SPEED/5;
			speed3 = tempSpeed/10;
			speed6 = tempSpeed*2/10;
			speed9 = tempSpeed*3/10;
			speed12 = tempSpeed*4/10;
			
			if(mIsEnglish){
				mControlSpeed_12.setText(speed12 + getResources().getString(R.string.record_speed_unit_mile));
				mControlSpeed_9.setText(speed9 + getResources().getString(R.string.record_speed_unit_mile));
				mControlSpeed_6.setText(speed6 + getResources().getString(R.string.record_speed_unit_mile));
				mControlSpeed_3.setText(speed3 + getResources().getString(R.string.record_speed_unit_mile));
			}else {
				mControlSpeed_12.setText(speed12 + getResources().getString(R.string.record_speed_unit_km));
				mControlSpeed_9.setText(speed9 + getResources().getString(R.string.record_speed_unit_km));
				mControlSpeed_6.setText(speed6 + getResources().getString(R.string.record_speed_unit_km));
				mControlSpeed_3.setText(speed3 + getResources().getString(R.string.record_speed_unit_km));
			}
			
			// A press starts addRunnable after 1 ms. Release or cancel stops it and sends the
			// adjusted speed with the current incline in one command.
			inflate.findViewById(R.id.speed_up).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickSpeedView = false;
						handler.removeCallbacks(addRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState,markincline, markspeedSend);
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickSpeedView = true;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(addRunnable, 1);
					}
					return true;
				}
			});
			
			inflate.findViewById(R.id.speed_down).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickSpeedView = false;
						handler.removeCallbacks(reduceRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState,markincline, markspeedSend);
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickSpeedView = true;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(reduceRunnable, 1);
					}
					return true;
				}
			});
		}
		
		if (BLEUtility.MAX_INCLINE > 0) {
			View inflate = ((ViewStub) findViewById(R.id.layout_control_incline)).inflate();
			mControlIncline = (TextView) inflate.findViewById(R.id.indoor_nine);
			Utils.setTextType(mControlIncline);
			
			inflate.findViewById(R.id.incline_12).setOnClickListener(this);
			inflate.findViewById(R.id.incline_9).setOnClickListener(this);
			inflate.findViewById(R.id.incline_6).setOnClickListener(this);
			inflate.findViewById(R.id.incline_3).setOnClickListener(this);
			
			
			inflate.findViewById(R.id.incline_up).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickInclineView = false;
						handler.removeCallbacks(addRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						// On release the adjusted incline is sent. Other machines get it as the
						// second argument after resistance, and treadmills get it first with the
						// shown speed.
						if(BaseBleService.type != 0 && BaseBleService.type != 5){
							BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markZuLi, markinclineSend);
						}else {
							BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markinclineSend, markspeed);
						}
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickInclineView = true;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(addRunnable, 1);
					}
					return true;
				}
			});
			
			inflate.findViewById(R.id.incline_down).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickInclineView = false;
						handler.removeCallbacks(reduceRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						if(BaseBleService.type != 0 && BaseBleService.type != 5){
							BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markZuLi, markinclineSend);
						}else {
							BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markinclineSend, markspeed);
						}
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickInclineView = true;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(reduceRunnable, 1);
					}
					return true;
				}
			});
		}
		
		if (BLEUtility.MAX_ZULI > 0) {
			View inflate = ((ViewStub) findViewById(R.id.layout_control_zuli)).inflate();
			mControlZuli = (TextView) inflate.findViewById(R.id.indoor_zuli);
			Utils.setTextType(mControlZuli);
			
			inflate.findViewById(R.id.zuli_2).setOnClickListener(this);
			inflate.findViewById(R.id.zuli_4).setOnClickListener(this);
			inflate.findViewById(R.id.zuli_8).setOnClickListener(this);
			inflate.findViewById(R.id.zuli_10).setOnClickListener(this);
			
			
			inflate.findViewById(R.id.zuli_up).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickZuliView = false;
						handler.removeCallbacks(addRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markZuLiSend, markincline);
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickZuliView = true;
						// Holding a resistance button starts from the machine's current level, not
						// from an older pending value.
						markZuLiSend = markZuLi;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(addRunnable, 1);
					}
					return true;
				}
			});
			
			inflate.findViewById(R.id.zuli_down).setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						isClickZuliView = false;
						handler.removeCallbacks(reduceRunnable);
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						BlueToothSendData.sendIncAndSpeed(binder,mTreadmillState, markZuLiSend, markincline);
					}else if(event.getAction() == MotionEvent.ACTION_DOWN){
						isClickZuliView = true;
						markZuLiSend = markZuLi;
						OutdoorRunStart.virbate(IndoorStartRunActivity.this);
						handler.postDelayed(reduceRunnable, 1);
					}
					return true;
				}
			});
		}
		
		// Only English units change the distance and speed labels; metric keeps the labels already
		// there.
		if(mIsEnglish){
			mControlDistanceUnit.setText(getResources().getString(R.string.mi));
			if(mControlSpeedUnit != null)
				mControlSpeedUnit.setText(getResources().getString(R.string.record_speed_unit_mile));
			mMapDistanceUnit.setText(getResources().getString(R.string.mi));
		}
		
		if (BLEUtility.MAX_SPEED <= 8 && BLEUtility.MAX_INCLINE <= 0 && BLEUtility.MAX_ZULI <= 0)
			text_control.setVisibility(View.GONE);
		
	}
}
