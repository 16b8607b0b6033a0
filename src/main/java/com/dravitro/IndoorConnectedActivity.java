/*
 * Screen for setting up an indoor session on a connected fitness device: the user picks an
 * exercise mode, browses a carousel of device, exercise or map images, and starts a run through
 * the bound BLE service. onCreate reads language settings, checks Bluetooth readiness, reads the
 * launch extras and builds the views. onStart binds BaseBleService and registers a receiver for
 * device status broadcasts. The chosen mode lives in the static BLEUtility.INDOORRUN_MODE, and run
 * parameters live in static Utility fields (RUNPROGRAM_TEMP, DEFINE_SPEED, DEFINE_INCLINE), which
 * setProgram, onActivityResult and the plan handler fill before startRun sends them. Map lists and
 * training plans arrive through onActivityResult and handlerMapData, and a successful start opens
 * IndoorStartRunActivity and closes this screen.
 */
package com.dravitro;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.base.BaseApplication;
import com.db.MapData_db;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.service.HRMService;
import com.lib.bluetooth.state.BicycleState;
import com.lib.bluetooth.state.State;
import com.lib.bluetooth.state.TreadmillState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;
import com.dorlanor.activity.SportMapOnlineActivity;
import com.dorlanor.asynctask.MapOnlineDownLoadData;
import com.dorlanor.asynctask.UidDownloadData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlanor.custom.LoadingDialog;
import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.DetailPlanActivity;
import com.dorlaria.adapter.TaskDetailAdapter;
import com.dorlaria.asynctask.IsTraningAsyncTask;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
import com.dravitro.custom.FancyCoverFlow;
import com.dravitro.custom.FancyCoverFlowAdapter;
import com.dravitro.custom.IsOpenBluDialog;
import com.sunny.R;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.HttpUtils;
import com.utils.NetConnect;
import com.utils.Utility;
import com.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IndoorConnectedActivity extends FragmentActivity implements View.OnClickListener {

	private GridView task_datetime_listview;
	private RadioGroup rg_model;
	private RadioButton radio_map, radio_fast, radio_program, radio_plan;
	private TextView mTargetInfo, mUnconnect, task_name_tv, task_datetime_tv, task_description_tv;
	private LinearLayout mSetTarget, mPlanDetail;
	private LinearLayout mOtherModel, mPlanModel;
	private TaskDetailAdapter mTaskDetailAdapter;
	/**
	 * Extra key under which the device's map category is passed to SportMapOnlineActivity when a
	 * device is connected.
	 */
	public static String MAPTYPE = "mapType";
	/**
	 * Marker value sent under CHOICE_MAPTYPE instead of a map category when no device address was
	 * supplied.
	 */
	public static String UNCONNECT = "unconnect";
	private ImageView mXinlv;
	MapData_db data_db;
	/**
	 * All maps stored locally for the current user, reloaded from MapData_db and trimmed or
	 * extended by cloud sync results in handlerMapData.
	 */
	List<IndoorMapDataBean> indoorMapDataBeans = new ArrayList<IndoorMapDataBean>();
	/**
	 * Subset of indoorMapDataBeans whose type equals BaseBleService.type; in mode 5 this list
	 * alone feeds the carousel count and labels, so it must be rebuilt whenever the full list
	 * changes.
	 */
	List<IndoorMapDataBean> indoorMapDataBeansType = new ArrayList<IndoorMapDataBean>();
	public static String CHOICE_MAPTYPE = "indoorConnect_choice_map";
	/**
	 * Also sent to the run screen as "Position" with one added, so index 0 becomes 1.
	 */
	private int whatPage = 0;// 界面轮播
	/**
	 * While true, addMapDataBeandTypes adds nothing; initData and every tab change set it back to
	 * false.
	 */
	private boolean isShowDevice = false;// 判断页面是否已经显示自定义设备.
	/**
	 * Set when no device address was passed; onDestroy then skips binder.stop().
	 */
	private boolean mIsGotoConnect = false;// 未连接设备时开始按钮用于去连接.

	private TextView connect_device;
	private FancyCoverFlow fancyCoverFlow;
	private FancyCoverFlowSampleAdapter deviceAdapter;
	private TextView device_name;
	private TextView mAddMap;
	private LinearLayout mAddPlan;
	private TextView mAddPlanTitle;
	/**
	 * Day count of the loaded plan and the one-based day matching today, shown as "which/total" in
	 * the plan header.
	 */
	private int plan_total_days, plan_which_days;
	MapOnlineDownLoadData mapOnlineDownLoadData;
	/**
	 * True when no task in the loaded plan is dated today; startRun then refuses to start in plan
	 * mode.
	 */
	private boolean mHasplanNoStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.initSystemBar(this);
		setContentView(R.layout.activity_indoor_connect);

		// Local map database, read again in onActivityResult and pruned by the cloud sync handler.
		data_db = new MapData_db(this);
		// 实例化地图同步下载类
		mapOnlineDownLoadData = new MapOnlineDownLoadData(this);
		loadingDialog = new LoadingDialog(this);
		mapOnlineDownLoadData = new MapOnlineDownLoadData(this);
		competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
		// The "language" setting is "default" to follow the system locale, or an explicit code
		// such as "zh", "en", "zh_rCn" or "zh_rTW"; initPlan and the map label both branch on it.
		sharedPreferences = IndoorConnectedActivity.this.getSharedPreferences("language_setting",
				Context.MODE_PRIVATE);
		// 获取语言
		language = sharedPreferences.getString("language", "default");
		// 获取手机语言环境
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		// Country code in lower case, used by initPlan to tell "cn" apart from other Chinese
		// regions.
		country_locale_language = locale.getCountry().toLowerCase();
		// initBlueTooth only shows dialogs, so the early returns inside it do not stop initData
		// and initUI; initUI needs the image lists and device_address that initData prepares.
		initBlueTooth();
		initData();
		initUI();
		Log.e("ppppppppppppp", "BLEUtility.INDOORRUN_MODE = " + BLEUtility.INDOORRUN_MODE);
		// Checking the plan button fires the group listener, which for the plan tab loads the plan
		// or shows its state.
		if (BLEUtility.INDOORRUN_MODE == 4) {
			radio_plan.setChecked(true);
		}
	}

	private String treadmilImage;
	private String treadmilModel;
	private String queryFactory;
	private String treadmil_name;
	private String plan_id;// 计划ID
	private String device_address;
	private ArrayList<Integer> images_fast = new ArrayList<Integer>();
	private ArrayList<Integer> images_program = new ArrayList<Integer>();

	/**
	 * Reads the device description passed by the launching screen and fills the carousel image
	 * lists.
	 */
	private void initData() {
		 treadmilImage = getIntent().getStringExtra("treadmilImage");
		 treadmilModel = getIntent().getStringExtra("treadmilModel");
		 queryFactory = getIntent().getStringExtra("queryFactory");
		 treadmil_name = getIntent().getStringExtra("treadmil_name");
		// 获取设备地址, 为空则表示未连接设备.
		 device_address = getIntent().getStringExtra("device_address");

		// Lets map filtering run again for this screen.
		isShowDevice = false;

		// Placeholder for the first carousel slot; getCoverFlowItem replaces slot 0 with the
		// device's own image.
		images_fast.add(R.drawable.ble_logo); // 定义设备扩展的图层

		images_fast.add(R.drawable.mbg_paodao); // 自由锻炼设备
		images_fast.add(R.drawable.mbg_paodao1);
		images_fast.add(R.drawable.mbg_paodao2);
		images_fast.add(R.drawable.mbg_paodao3);
		images_fast.add(R.drawable.mbg_paodao4);
		// Device type 3 gets only the device slot and no exercise images.
		if (BaseBleService.type != 3) {
			images.addAll(images_fast);
		} else {
			images.add(R.drawable.ble_logo);
		}
		// Ten entries, the same count as the run profiles setProgram chooses by position % 10.
		images_program.add(R.drawable.bg_jianbuzou); // 程序锻炼设备

		images_program.add(R.drawable.bg_jingzou);
		images_program.add(R.drawable.bg_kaluliranshao);
		images_program.add(R.drawable.bg_nailimanpao);
		images_program.add(R.drawable.bg_nailipao);
		images_program.add(R.drawable.bg_qingbupao);
		images_program.add(R.drawable.bg_qingmanpao);
		images_program.add(R.drawable.bg_sanbujiaolian);
		images_program.add(R.drawable.bg_sudunaili);
		images_program.add(R.drawable.bg_sudutigao);
	}

	/**
	 * Warns about device or Bluetooth conditions that prevent a session; each check shows its
	 * dialog and stops at the first one that applies.
	 */
	private void initBlueTooth() {
		// These static flags are set by mGattReceiver from device broadcasts and cleared by
		// ACTION_STATUS_OK.
		if (BLEUtility.IS_RUNNING) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.please_stop_equipment));
			return;
		}
		if (BLEUtility.IS_STATUS_SAFETY) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.safety_switch_off));
			return;
		}
		if (BLEUtility.IS_STATUS_STUDY) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.prohibition_start));
			return;
		}
		if (BLEUtility.IS_STATUS_ERRO) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.equipment_erro));
			return;
		}

		// BLE needs API level 18 or higher plus the system feature; the flag is only ever set to
		// true here, never back to false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Utility.isSupportedBLE = true;
			}
		}
		if (!Utility.isSupportedBLE) {
			DialogUtil.NoSupportedBLE(this);
			return;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);

		mBluetoothAdapter = bluetoothManager.getAdapter();

		// 未检测到本地蓝牙,弹出Toast,返回.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			return;
		}
		// When Bluetooth is off, a dialog asks the user to enable it, and touches outside it do
		// not close it.
		if (!mBluetoothAdapter.isEnabled()) {
			// 判断蓝牙是否打开,没有打开则打开启动对话框.
			final IsOpenBluDialog isOpenBlueDialog = new IsOpenBluDialog(this, R.style.customIsOpenbluDailogStyle, R.layout.custom_isopenblu_dialog);
			isOpenBlueDialog.setCanceledOnTouchOutside(false);
			isOpenBlueDialog.show();
			return;
		}
	}

	LoadingDialog loadingDialog;
	private String language;
	private Locale locale;
	private String locale_language;
	private String country_locale_language;
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;

	/**
	 * Looks up views, wires click handlers, sets tab visibility by device type, configures the
	 * carousel and switches the start button to "go to connect" when no device is known.
	 */
	private void initUI() {
		mXinlv = (ImageView) findViewById(R.id.xinlv_sport);
		mXinlv.setOnClickListener(this);

		mUnconnect = (TextView) findViewById(R.id.unconnect);
		mUnconnect.setOnClickListener(this);
		mSetTarget = (LinearLayout) findViewById(R.id.set_target);
		mTargetInfo = (TextView) findViewById(R.id.target_info);

		mAddMap = (TextView) findViewById(R.id.add_map);
		mAddMap.setOnClickListener(this);

		// 模块切换
		mOtherModel = (LinearLayout) findViewById(R.id.container_device);
		mPlanModel = (LinearLayout) findViewById(R.id.plan_view);

		mAddPlan = (LinearLayout) findViewById(R.id.add_plan);
		mAddPlan.setOnClickListener(this);
		findViewById(R.id.plan_detail_avtivity).setOnClickListener(this);
		mAddPlanTitle = (TextView) findViewById(R.id.add_plan_title);
		mPlanDetail = (LinearLayout) findViewById(R.id.plan_detail_view);
		task_name_tv = (TextView) findViewById(R.id.task_name_tv);
		task_datetime_tv = (TextView) findViewById(R.id.task_datetime_tv);
		task_description_tv = (TextView) findViewById(R.id.task_description_tv);
		task_datetime_listview = (GridView) findViewById(R.id.task_datetime_listview);

		rg_model = (RadioGroup) findViewById(R.id.radioGroup1);
		radio_fast = (RadioButton) findViewById(R.id.radio_fast);
		radio_map = (RadioButton) findViewById(R.id.radio_map);
		radio_program = (RadioButton) findViewById(R.id.radio_program);
		radio_plan = (RadioButton) findViewById(R.id.radio_plan);
		// Device types 0 and 5 keep target setting and all four tabs; every other type hides the
		// target, program and plan choices and restyles the two remaining buttons as a pair.
		if (BaseBleService.type == 0 || BaseBleService.type == 5) {
			mSetTarget.setOnClickListener(this);
		} else {
			mSetTarget.setVisibility(View.INVISIBLE);
			radio_program.setVisibility(View.GONE);
			radio_plan.setVisibility(View.GONE);
			radio_fast.setBackground(getResources().getDrawable(R.drawable.indoor_model_left_single));
			radio_map.setBackground(getResources().getDrawable(R.drawable.background_radiobutton_right));
		}
		// Each tab change resets the start button and the image list, then rebuilds the state for
		// the new mode.
		rg_model.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				isShowDevice = false;
				mIsPlan = false;
				// Only the fast tab refills images in this listener.
				images.clear();
				start.setAlpha(1.0F);
				start.setText(getResources().getString(R.string.beginsport));
				switch (checkedId) {
				case R.id.radio_fast:
					BLEUtility.INDOORRUN_MODE = 0;

					mOtherModel.setVisibility(View.VISIBLE);
					mPlanModel.setVisibility(View.GONE);

					mAddMap.setVisibility(View.GONE);
					if (BaseBleService.type == 0 || BaseBleService.type == 5) {
						mSetTarget.setVisibility(View.VISIBLE);
					}

					if (BaseBleService.type != 3) {

						images.addAll(images_fast);

					} else {

						images.add(R.drawable.ble_logo);

					}
					// Keeps the last carousel position when it fits the fast list, otherwise
					// clamps it to the end; with six fast images a stored position of 7 gives
					// whatPage 5.
					if (device_position < images_fast.size()) {
						whatPage = device_position;
					} else {

						whatPage = images_fast.size() - 1;
					}
					connect_device.setVisibility(View.INVISIBLE);
					// The fast_name string array is indexed by carousel position, so its length
					// must match the fast image list.
					device_name.setText(getResources().getStringArray(R.array.fast_name)[whatPage]);

					deviceAdapter.notifyDataSetChanged();
					break;
				case R.id.radio_map:
					break;
				case R.id.radio_program:
					break;
				case R.id.radio_plan:
					// Plan tab: with no task yet the start button is dimmed and the plan is
					// fetched; a plan not yet begun shows "will begin"; otherwise it is dimmed
					// when the task has no speed list and marked complete when its state is 1.
					BLEUtility.INDOORRUN_MODE = 4;
					if (mTraningTaskBean == null) {
						// Alpha 0.6 signals that starting is unavailable; startRun checks the same
						// conditions and returns silently.
						start.setAlpha(0.6F);
						initPlan();
					} else if (mHasplanNoStart) {

						start.setAlpha(0.6F);
						start.setText(getResources().getString(R.string.plan_will_begin));
					} else {
						if (mTraningTaskBean.getV() == null || mTraningTaskBean.getV().equals("null")) {
							start.setAlpha(0.6F);
						}
						if (mTraningTaskBean.getState() != null && !mTraningTaskBean.getState().equals("null") && Integer.valueOf(mTraningTaskBean.getState()) == 1) {
							start.setAlpha(0.6F);
							start.setText(getResources().getString(R.string.plan_complete));
						}
					}

					// mIsPlan makes startRun use the task's parameters instead of setProgram.
					mIsPlan = true;
					mOtherModel.setVisibility(View.GONE);
					mPlanModel.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

		});
		start = (TextView) findViewById(R.id.start);
		start.setOnClickListener(this);

		device_name = (TextView) findViewById(R.id.device_name);
		connect_device = (TextView) findViewById(R.id.connect_device);
		connect_device.setOnClickListener(this);

		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		deviceAdapter = new FancyCoverFlowSampleAdapter();
		fancyCoverFlow.setAdapter(deviceAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(0.0f);
		fancyCoverFlow.setUnselectedScale(0.5f);
		fancyCoverFlow.setSpacing(45);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(0.8f);
		// A maximum action distance applies the scale and saturation effects across the whole
		// carousel.
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Remembered so that returning to the fast tab can restore the position.
				device_position = position;
				// In map mode the label shows the map name and its length in km, for example a
				// getSumDistance of 2500 gives "2.50km".
				if (BLEUtility.INDOORRUN_MODE == 5) {// 实景地图模式
					whatPage = position;
					// The Chinese name is used when the setting is "zh" or when it is "default"
					// and the system language is zh; the English name otherwise for "default" and
					// "en". Other setting values leave the label as it was.
					if (language.equals("zh")) {

						device_name.setText(
								indoorMapDataBeansType.get(whatPage).getMapName() + "\n" + String.format("%.2f", indoorMapDataBeansType.get(whatPage).getSumDistance() / (float) 1000) + "km");
					} else if (language.equals("default")) {
						if (locale_language.equals("zh")) {

							device_name.setText(
									indoorMapDataBeansType.get(whatPage).getMapName() + "\n" + String.format("%.2f", indoorMapDataBeansType.get(whatPage).getSumDistance() / (float) 1000) + "km");
						} else {
							device_name.setText(indoorMapDataBeansType.get(whatPage).getMapNameEn() + "\n" + String.format("%.2f", indoorMapDataBeansType.get(whatPage).getSumDistance() / (float) 1000) + "km");
						}
					} else if (language.equals("en")) {
						device_name.setText(indoorMapDataBeansType.get(whatPage).getMapNameEn() + "\n" + String.format("%.2f", indoorMapDataBeansType.get(whatPage).getSumDistance() / (float) 1000) + "km");
					}

				} else {// 设备原始或其他模式
					whatPage = position;
					device_name.setText(getResources().getStringArray(R.array.fast_name)[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					switch (BLEUtility.INDOORRUN_MODE) {
					case 0:

						break;
					case 1:
						break;
					case 2:
						break;
					case 3:
						break;
					case 4:
						break;
					case 5:
						break;

					default:
						break;
					}
				}
			}
		});
		findViewById(R.id.start).setOnClickListener(this);

		// Without a device, the start button becomes "go to connect", which onClick handles by
		// closing this screen, and the disconnect link is hidden.
		if (device_address == null) {
			treadmil_name = getResources().getString(R.string.unconnect);

			mUnconnect.setVisibility(View.INVISIBLE);
			start.setBackgroundResource(R.drawable.weilianjie_bg);
			start.setText(getResources().getString(R.string.gotoconnect));
			mIsGotoConnect = true;
		}
		refreshDeviceUI();
		radio_fast.setEnabled(true);
		// Selecting the fast tab goes through the group listener, which sets mode 0 and fills the
		// carousel.
		radio_fast.setChecked(true);
		radio_map.setEnabled(true);
	}

	Runnable runnableRef;

	Toast toast = null;

	/**
	 * Reuses one Toast so repeated calls replace its text instead of queuing several toasts.
	 */
	private void showTextToast(String text) {
		if (toast == null) {
			toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	protected void onStart() {
		// The binder arrives later in conn.onServiceConnected, so binder stays null until the
		// service is connected.
		Intent bindIntent = new Intent(this, BaseBleService.class);
		bindService(bindIntent, conn, Context.BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter();
		// These custom actions carry device state; mGattReceiver turns them into the static
		// BLEUtility flags.
		filter.addAction("ACTION_START");
		filter.addAction("ACTION_RUN");
		filter.addAction("ACTION_CONNECT_LOST");
		filter.addAction("ACTION_NAME");
		filter.addAction("ACTION_STATUS_SAFETY");
		filter.addAction("ACTION_STATUS_ERROR");
		filter.addAction("ACTION_STATUS_STUDY");
		filter.addAction("ACTION_STATUS_OK");
		filter.addAction("SERVICE_ERROR");
		filter.addAction(HRMService.HEART_RATE_VALUE);
		registerReceiver(mGattReceiver, filter);
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Shows the current target summary for the static mode: mode 1 shows distance/1000, so
		// 5000 gives " 5.0" plus km or mi by BLEUtility.UNIT; mode 2 shows seconds/60, so 1800
		// gives 30 minutes; mode 3 shows calories.
		if (BLEUtility.INDOORRUN_MODE == 0) {
			mTargetInfo.setText(" " + getResources().getString(R.string.indoor_sport_target_set_nono));
		} else if (BLEUtility.INDOORRUN_MODE == 1) {
			if (BLEUtility.UNIT == 0) {
				mTargetInfo.setText(" " + (double) BLEUtility.INDOORRUN_DISTANCE_DATA / 1000 + getResources().getString(R.string.unit_f_km));
			} else {
				mTargetInfo.setText(" " + (double) BLEUtility.INDOORRUN_DISTANCE_DATA / 1000 + getResources().getString(R.string.mi));
			}
		} else if (BLEUtility.INDOORRUN_MODE == 2) {
			mTargetInfo.setText(" " + (BLEUtility.INDOORRUN_TIME_DATA / 60) + getResources().getString(R.string.minute));
		} else if (BLEUtility.INDOORRUN_MODE == 3) {
			mTargetInfo.setText(" " + BLEUtility.INDOORRUN_CALORIE_DATA + getResources().getString(R.string.indoor_map_calorie));
		}
		// The heart-rate icon shows the connected version only while HRMService has a device.
		if (HRMService.mConnectDevice != null) {
			mXinlv.setImageBitmap(Utils.readBitMap(this, R.drawable.xinlv2));
		} else {
			mXinlv.setImageBitmap(Utils.readBitMap(this, R.drawable.xinlv_w));
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// isStart is still true when no run screen was opened, and the device is then
		// disconnected.
		if (isStart) {
			binder.unConnect();
		}
		// Stops the service session unless this screen was only offering the way back to connect.
		if (!mIsGotoConnect) {
			binder.stop();
		}
		unbindService(conn);

		unregisterReceiver(mGattReceiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.start:
			// No device: the start button acts as "go to connect" and just closes this screen.
			if (device_address == null) {

				finish();
				return;
			}
			startRun();
			break;

		case R.id.unconnect:

			// binder is null until the service connection has completed, hence the check.
			if (binder != null) {
				binder.unConnect();
			}
			finish();

			break;

		case R.id.add_map:
			Intent intent = new Intent(IndoorConnectedActivity.this, SportMapOnlineActivity.class);
			// Maps the device type to the map category to browse; any type without its own branch
			// uses the treadmill category.
			if (device_address != null) {
				intent.putExtra(CHOICE_MAPTYPE, CHOICE_MAPTYPE);
				if (BaseBleService.type == 0) {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Treadmill);
				} else if (BaseBleService.type == 2) {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Stationarybikes);
				}else if (BaseBleService.type == 5) {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Walk_Treadmill);
				} else if (BaseBleService.type == 1) {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Technogym);
				} else if (BaseBleService.type == 3) {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Rowing);
				} else {
					intent.putExtra(MAPTYPE, UidDownloadData.MAPTYPE_Treadmill);
				}
			} else {
				intent.putExtra(CHOICE_MAPTYPE, UNCONNECT);
			}
			// Request 1 makes onActivityResult reload and refilter maps.
			startActivityForResult(intent, 1);
			break;
		case R.id.add_plan:
			Intent planList = new Intent(this, ChoosePlanActivity.class);
			// Request 2 is shared by plan selection and plan details; result codes 5 and 4 are
			// handled in onActivityResult.
			startActivityForResult(planList, 2);
			break;
		case R.id.set_target:
			startActivity(new Intent(this, SportTargetActivity.class));
			break;
		case R.id.plan_detail_avtivity:
			Intent planDetail = new Intent(this, DetailPlanActivity.class);
			planDetail.putExtra("plan_pid", plan_id);
			startActivityForResult(planDetail, 2);
			break;
		case R.id.xinlv_sport:
			startActivity(new Intent(this, HRMActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality argument of 100 has no effect
	 * on the output.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

		return baos.toByteArray();

	}

	/**
	 * Created lazily by startRun and kept for later starts: TreadmillState for types 0 and 5,
	 * BicycleState for the rest.
	 */
	private State mTreadmillState;

	/**
	 * Checks every precondition in turn, returning at the first one that fails, then sends the
	 * start command for the current mode and opens the run screen once.
	 */
	private void startRun() {

		// Map mode with no maps for this device cannot start, and no message is shown.
		if (BLEUtility.INDOORRUN_MODE == 5) {// 判断地图数量，0张地图不能选择地图模式
			if (indoorMapDataBeansType.size() == 0) {
				return;
			}
		}

		// The three plan checks match the states in which the plan tab dims the start button: no
		// task or speed list, plan not started, task already complete.
		if (mIsPlan) {
			if (mTraningTaskBean == null || mTraningTaskBean.getV() == null || mTraningTaskBean.getV().equals("null")) {
				return;
			}
		}
		if (mIsPlan && mHasplanNoStart) {
			return;
		}
		if (mIsPlan) {
			if (mTraningTaskBean != null && mTraningTaskBean.getState() != null && !mTraningTaskBean.getState().equals("null") && Integer.valueOf(mTraningTaskBean.getState()) == 1) {
				return;
			}
		}
		if (BLEUtility.IS_RUNNING) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.please_stop_equipment));
			return;
		}
		if (BLEUtility.IS_STATUS_SAFETY) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.safety_switch_off));
			return;
		}
		if (BLEUtility.IS_STATUS_STUDY) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.prohibition_start));
			return;
		}
		if (BLEUtility.IS_STATUS_ERRO) {
			DialogUtil.infoDialog(this, getResources().getString(R.string.equipment_erro));
			return;
		}
		int distance;
		if (mTreadmillState == null) {
			if (BaseBleService.type == 0 || BaseBleService.type == 5) {
				mTreadmillState = new TreadmillState();
			} else {
				mTreadmillState = new BicycleState();
			}
		}
		// Commands are only sent while the service reports connect state 4; any other state shows
		// the "unconnect" toast.
		if (BaseBleService.mConnectState == 4) {

			// Modes 0, 1, 2, 3 and 5 all send runFree with the same arguments.
			if (BLEUtility.INDOORRUN_MODE == 5 || BLEUtility.INDOORRUN_MODE == 0) {

				// 自由运动
				BlueToothSendData.runFree(binder, mTreadmillState);

			} else if (BLEUtility.INDOORRUN_MODE == 1) {

				// 距离运动
				distance = BLEUtility.INDOORRUN_DISTANCE_DATA;
				BlueToothSendData.runFree(binder, mTreadmillState);

			} else if (BLEUtility.INDOORRUN_MODE == 2) {

				// 时间运动
				int time = BLEUtility.INDOORRUN_TIME_DATA;
				BlueToothSendData.runFree(binder, mTreadmillState);

			} else if (BLEUtility.INDOORRUN_MODE == 3) {

				// 卡路里运动
				int calorie = BLEUtility.INDOORRUN_CALORIE_DATA;
				BlueToothSendData.runFree(binder, mTreadmillState);

			} else if (BLEUtility.INDOORRUN_MODE == 4) {

				// 选择程序
				if (!mIsPlan) {
					// Outside a plan the program profile comes from the carousel position; in a
					// plan the Utility arrays were already filled from the task.
					setProgram(whatPage);
				}
				int runProgram = Utility.RUNPROGRAM_TEMP;// 获取项目总时长
				// runParam takes the duration and the per-segment speed and incline arrays held in
				// the static Utility fields.
				BlueToothSendData.runParam(IndoorConnectedActivity.this, binder, mTreadmillState, runProgram, Utility.DEFINE_SPEED, Utility.DEFINE_INCLINE);

			}
			// isStart ensures only one launch of the run screen, shared with the ACTION_START path
			// in mGattReceiver.
			if (isStart) {
				isStart = false;
				Intent intent3 = new Intent(IndoorConnectedActivity.this, IndoorStartRunActivity.class);
				if (BLEUtility.INDOORRUN_MODE == 5) {
					intent3.putExtra("mid", indoorMapDataBeansType.get(whatPage).getMid());
				}
				if (mIsPlan) {
					// Task time is in minutes and the run screen reads seconds, so "30" becomes
					// 1800.
					BLEUtility.INDOORRUN_TIME_DATA = Integer.valueOf(mTraningTaskBean.getTime()) * 60;
					intent3.putExtra("PLANNAME", mTraningTaskBean.getName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("TraningTaskBean", mTraningTaskBean);
					intent3.putExtras(bundle);
				}
				// One-based position, so carousel index 0 is sent as 1.
				intent3.putExtra("Position", whatPage + 1);
				intent3.putExtra("treadmil_name", treadmil_name);
				startActivity(intent3);
				finish();

			}
		} else {
			Toast.makeText(this, getResources().getString(R.string.unconnect), Toast.LENGTH_SHORT).show();
		}

	}

	// 刷新UI
	public void refreshDeviceUI() {
		device_name.setText("");
		start.postDelayed(new Runnable() {

			@Override
			public void run() {
				deviceAdapter.notifyDataSetChanged();
			}
		}, 500);
		if (BLEUtility.ISCONNECTED) {
			addMapDataBeandTypes();
		}
	}

	/**
	 * Appends to indoorMapDataBeansType the maps whose type equals BaseBleService.type, for types
	 * 0, 1, 2, 3 and 5; other types add nothing. It does not clear first, so callers clear the
	 * list to avoid duplicates; for type 2 and maps of types 0, 2, 2 it adds two entries.
	 */
	private void addMapDataBeandTypes() {
		if (!isShowDevice) {
			if (BaseBleService.type == 0) {// 跑步机

				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 0) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}
				}

			} else if (BaseBleService.type == 2) {// 动感单车

				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 2) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}
				}

			} else if (BaseBleService.type == 1) {

				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 1) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}
				}

			}else if (BaseBleService.type == 5) {// 走步机

				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 5) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}
				}

			} else if (BaseBleService.type == 3) {// 划船机

				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 3) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}

				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1: the map browser may have changed stored maps, so both lists are rebuilt from
		// the database for the current user.
		if (requestCode == 1) {
			// 地图
			indoorMapDataBeans.clear();
			indoorMapDataBeansType.clear();
			indoorMapDataBeans = data_db.select(GetPerson.getInstance().getPerson(IndoorConnectedActivity.this).getUid());

			if (BaseBleService.type == 0) {
				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 0) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}

				}
			} else if (BaseBleService.type == 2) {
				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 2) {
						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));
					}
				}
			}else if (BaseBleService.type == 1) {
				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 1) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}

				}
			}else if (BaseBleService.type == 5) {
				for (int i = 0; i < indoorMapDataBeans.size(); i++) {

					if (indoorMapDataBeans.get(i).getType() == 5) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));

					}

				}
			} else if (BaseBleService.type == 3) {
				for (int i = 0; i < indoorMapDataBeans.size(); i++) {
					if (indoorMapDataBeans.get(i).getType() == 3) {

						indoorMapDataBeansType.add(indoorMapDataBeans.get(i));
					}
				}
			}

			// Checking fast and then map makes selecting the map tab a real change, so the group
			// listener fires even if map was already selected.
			radio_fast.setChecked(true);
			radio_map.setChecked(true);

		} else if (requestCode == 2) {
			// Result 5 returns a task to start now; data is read only in this branch.
			if (resultCode == 5) {
				// 带着数据开始
				mTraningTaskBean = (TraningTaskBean) data.getSerializableExtra("TraningTaskBean");
				if (mTraningTaskBean.getV() != null && !mTraningTaskBean.getV().equals("null")) {
					// V holds comma-separated speeds and P holds inclines; both arrays are sized
					// from the speed count, so P needs at least as many entries. For example V
					// "4,6,4", P "0,1,0" and time "20" give RUNPROGRAM_TEMP 20, speeds {4,6,4} and
					// inclines {0,1,0}.
					String[] mTaskSpeedString = mTraningTaskBean.getV().split(",");
					String[] mTaskPropertyString = mTraningTaskBean.getP().split(",");
					int mRunProgram = Integer.valueOf(mTraningTaskBean.getTime());
					Utility.RUNPROGRAM_TEMP = mRunProgram;
					Utility.DEFINE_SPEED = new float[mTaskSpeedString.length];
					Utility.DEFINE_INCLINE = new int[mTaskSpeedString.length];
					for (int i = 0; i < mTaskSpeedString.length; i++) {
						Utility.DEFINE_SPEED[i] = Float.valueOf(mTaskSpeedString[i]);
						Utility.DEFINE_INCLINE[i] = Integer.valueOf(mTaskPropertyString[i]);
					}
				}

				startRun();

			} else if (resultCode == 4) {
				// 删除计划
				mAddPlan.setVisibility(View.VISIBLE);
				mAddPlanTitle.setVisibility(View.VISIBLE);
				mPlanDetail.setVisibility(View.GONE);
				start.setAlpha(0.6F);
				start.setText(getResources().getString(R.string.beginsport));
				mTraningTaskBean = null;
				mHasplanNoStart = false;
			}
			// Every request-2 result reloads the plan from the server.
			initPlan();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Decodes image bytes and stretches the result to exactly 400x300 without keeping the aspect
	 * ratio; an 800x600 image scales by 0.5 on both axes. An empty array gives null.
	 */
	public Bitmap Bytes2Bimap(byte[] b) {
		if (b.length != 0) {
			Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
			int width = bm.getWidth();
			int height = bm.getHeight();
			float proWidth = (float) 400 / width;
			float proHeight = (float) 300 / height;
			Matrix matrix = new Matrix();
			matrix.postScale(proWidth, proHeight);
			Bitmap bitmap2 = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
			return bitmap2;
		} else {
			return null;
		}

	}

	/**
	 * Holds the service binder that startRun, onClick and onDestroy send commands through.
	 */
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (BaseBleService.MyBinder) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Marks the device as disconnected for the rest of the app when the service goes away.
			BLEUtility.ISCONNECTED = false;
		}
	};
	private int device_position = 0;
	private int connect_position = -1;
	private BluetoothAdapter mBluetoothAdapter;
	private Handler handler = new Handler();

	/**
	 * Supplies carousel views: filtered maps in mode 5, otherwise entries of images.
	 */
	public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

		@Override
		public int getCount() {

			// In map mode the count is the number of device-matching maps.
			if (BLEUtility.INDOORRUN_MODE == 5) {
				return indoorMapDataBeansType.size();
			}
			return images.size();
		}

		@Override
		public Integer getItem(int i) {

			if (BLEUtility.INDOORRUN_MODE == 5) {
				return null;
			}

			return images.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Builds a new view on each call, half the screen wide and three eighths tall; a
		 * 1080-pixel screen gives 540x405.
		 */
		@Override
		public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {

			ImageView imageView = new ImageView(viewGroup.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			int screenWidth = IndoorConnectedActivity.this.getWindowManager().getDefaultDisplay().getWidth();
			imageView.setLayoutParams(new FancyCoverFlow.LayoutParams((screenWidth / 2), screenWidth * 3 / 8));

			// Slot 0 always shows the device image, with ble_logo passed as the fallback resource.
			if (i == 0) {

				HttpUtils.setDeviceImg(treadmilImage, treadmilModel, imageView, R.drawable.ble_logo);

			} else {
				imageView.setImageBitmap(Utils.readBitMap(BaseApplication.getApplication(), getItem(i)));
			}

			return imageView;
		}

	}

	/**
	 * Fills the shared run parameters for one of ten fixed profiles. Each profile has ten
	 * segments, starts and ends at speed 4, and has all inclines at 0.
	 */
	public void setProgram(int position) {

		// position % 10 + 1 maps any position to 1..10, so position 12 picks profile 3, which is
		// 60 with a constant middle speed of 7; value 10 falls to the default.
		switch (position % 10 + 1) {
		case 1:
			Utility.RUNPROGRAM_TEMP = 50;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 6, 6, 6, 6, 6, 6, 6, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 2:
			Utility.RUNPROGRAM_TEMP = 40;
			Utility.DEFINE_SPEED = new float[] { 4, 7, 7, 7, 7, 7, 7, 7, 7, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 3:
			Utility.RUNPROGRAM_TEMP = 60;
			Utility.DEFINE_SPEED = new float[] { 4, 7, 7, 7, 7, 7, 7, 7, 7, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 4:
			Utility.RUNPROGRAM_TEMP = 50;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 6.5F, 7, 7.5F, 8, 8, 8, 7.5F, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 5:
			Utility.RUNPROGRAM_TEMP = 60;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 7, 7.5F, 8, 8, 8, 8, 7.5F, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 6:
			Utility.RUNPROGRAM_TEMP = 30;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 6, 7, 7.5F, 8, 8, 8, 7, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 7:
			Utility.RUNPROGRAM_TEMP = 30;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 6, 6.5F, 7, 7.5F, 7.5F, 7.5F, 7, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 8:
			Utility.RUNPROGRAM_TEMP = 30;
			Utility.DEFINE_SPEED = new float[] { 4, 6, 6, 6, 6, 6, 6, 6, 6, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		case 9:
			Utility.RUNPROGRAM_TEMP = 70;
			Utility.DEFINE_SPEED = new float[] { 4, 7, 8, 9, 10, 10, 10, 10, 10, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		default:
			Utility.RUNPROGRAM_TEMP = 40;
			Utility.DEFINE_SPEED = new float[] { 4, 7, 8, 9, 10, 10, 10, 10, 10, 4 };
			Utility.DEFINE_INCLINE = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			break;
		}
	}

	/**
	 * Resource ids shown by the carousel outside map mode; the tab listener and initData rebuild
	 * it.
	 */
	private ArrayList<Integer> images = new ArrayList<Integer>();
	/**
	 * True until a run screen has been launched from here.
	 */
	private boolean isStart = true;
	private NetConnect mConnect = null;
	private CustomProgressDialog progressDialog = null;
	private TraningTaskBean mTraningTaskBean;
	private TextView start;
	private List<TraningTaskBean> traningTaskBeans;
	private boolean mIsPlan;

	/**
	 * 初始化主页计划
	 */
	public void initPlan() {
		// Network helper, a progress dialog that cannot be cancelled, and the plan databases are
		// created on the first call only.
		if (mConnect == null) {
			mConnect = new NetConnect(getApplication().getApplicationContext());
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setCancelable(false);
			
			mPlanDetailInfo_db = new PlanDetailInfo_db(getApplication().getApplicationContext());
			mPlanDetailList_db = new PlanDetailList_db(getApplication().getApplicationContext());
		}
		// Picks the language code sent to the server: a "default" setting uses "cn" or "tw" for
		// Chinese system locales depending on the country, and the raw system language otherwise;
		// explicit zh_rCn and zh_rTW map to "cn" and "tw", and other settings are passed through.
		if(language.equals("default")){
			if(locale_language.equals("zh")){
				if(country_locale_language.equals("cn")){
					
					new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db,"cn").execute();
					
				}else{
					
					new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db,"tw").execute();
				}
			}else{
				new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db,locale_language).execute();
			}
		
		}else {
			if(language.equals("zh_rCn")){
				
				new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db,"cn").execute();
			}else if(language.equals("zh_rTW")){
				
				new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db,"tw").execute();
			}else{
				
				new IsTraningAsyncTask(this, mConnect, progressDialog, handlerMapData, mPlanDetailInfo_db, mPlanDetailList_db, language).execute();
			}
		}
	}

	private List<Integer> speedList = new ArrayList<Integer>();

	/**
	 * Turns device broadcasts into static BLEUtility flags and opens the run screen when the
	 * device reports a start.
	 */
	private BroadcastReceiver mGattReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts are ignored entirely when no device address was passed.
			if (device_address == null) {
				return;
			}
			String action = intent.getAction();

			if (action.equals("ACTION_START")) {

				// A start reported while no run is active opens the run screen once, guarded by
				// the same isStart flag as startRun.
				if (!BLEUtility.IS_RUNNING) {
					if (isStart) {
						isStart = false;

						Intent intent3 = new Intent(IndoorConnectedActivity.this, IndoorStartRunActivity.class);
						intent3.putExtra("Position", whatPage + 1);
						intent3.putExtra("treadmil_name", treadmil_name);
						startActivity(intent3);
						finish();
					}
				}
			} else if (!BLEUtility.RUNVIEW) {
				// ACTION_RUN marks the device as running only when BLEUtility.RUNVIEW is false.
				if (action.equals("ACTION_RUN")) {
					BLEUtility.IS_RUNNING = true;
				}
			}

			if (action.equals("ACTION_STATUS_SAFETY")) {

				BLEUtility.IS_STATUS_SAFETY = true;

			} else if (action.equals("ACTION_STATUS_ERROR")) {

				BLEUtility.IS_STATUS_ERRO = true;

			} else if (action.equals("ACTION_STATUS_STUDY")) {

				BLEUtility.IS_STATUS_STUDY = true;

			} else if (action.equals("ACTION_STATUS_OK")) {

				BLEUtility.IS_STATUS_STUDY = false;
				BLEUtility.IS_STATUS_ERRO = false;
				BLEUtility.IS_STATUS_SAFETY = false;
				BLEUtility.IS_RUNNING = false;
			} else if (action.equals("SERVICE_ERROR")) {

				DialogUtil.indoorConnectedInfoDialog(IndoorConnectedActivity.this, getResources().getString(R.string.device_error));

			}

		}
	};
	public BaseBleService.MyBinder binder;
	Dialog dialog;

	private List<Integer> myMids = new ArrayList<Integer>();
	private List<Integer> myMidsLocal = new ArrayList<Integer>();
	private Handler handlerTimeout = new Handler();
	private boolean firstSynch = true;

	private SharedPreferences sharedPreferences = null;
	private PlanDetailList_db mPlanDetailList_db;
	private PlanDetailInfo_db mPlanDetailInfo_db;

	/**
	 * Handles three results on the main thread: the cloud list of map ids, one downloaded map, and
	 * the user's plan (what 1003).
	 */
	private Handler handlerMapData = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MapOnlineDownLoadData.RETURN_SYNCHRODATA) {

				// The string "-1" means the cloud holds no maps; any other value is a String[] of
				// map ids.
				if (!msg.obj.equals("-1")) {

					dialog.cancel();
					handlerTimeout.removeCallbacks(runnableAllMap);
					String[] str = (String[]) msg.obj;
					// The loop stops before the last element, so the final array entry is not read
					// as a map id.
					for (int i = 0; i < str.length - 1; i++) {
						myMids.add(Integer.valueOf(str[i]));
					}

					// 删除本地多余地图
					for (int i = 0; i < indoorMapDataBeans.size(); i++) {

						myMidsLocal.add(indoorMapDataBeans.get(i).getMid());
					}
					for (int i = 0; i < indoorMapDataBeans.size(); i++) {

						// Local maps missing from the cloud list are deleted from the database and
						// the list; i-- keeps the index on the element that moved into the removed
						// slot.
						if (!myMids.contains(indoorMapDataBeans.get(i).getMid())) {
							data_db.delete_info(GetPerson.getInstance().getPerson(IndoorConnectedActivity.this).getUid(), indoorMapDataBeans.get(i).getMid());
							indoorMapDataBeans.remove(i);
							i--;
						}
					}
					indoorMapDataBeansType.clear();
					addMapDataBeandTypes();

					deviceAdapter.notifyDataSetChanged();

					// 下载本地没有的云端地图
					for (int j = 0; j < myMids.size(); j++) {

						if (!myMidsLocal.contains(myMids.get(j))) {

							Log.i("wyj", "本地没有，同步" + myMids.size());
							mapOnlineDownLoadData.midDownloadData(IndoorConnectedActivity.this, handlerMapData, myMids.get(j));
						}
					}

				} else {

					dialog.cancel();
					handlerTimeout.removeCallbacks(runnableAllMap);
					// Cloud has no maps, so every local map is removed from the database and the
					// list.
					while (indoorMapDataBeans.size() > 0) {

						data_db.delete_info(GetPerson.getInstance().getPerson(IndoorConnectedActivity.this).getUid(), indoorMapDataBeans.get(0).getMid());
						indoorMapDataBeans.remove(0);
					}
					indoorMapDataBeansType.clear();
					deviceAdapter.notifyDataSetChanged();
				}

			} else if (msg.what == MapOnlineDownLoadData.MAPID_DOWNLOAD_DATA) {

				Log.i("wyj", "同步下载的地图数据：" + msg.obj);
				if (msg.obj != null) {
					Log.i("wyj", "同步下载的地图数据");
					IndoorMapDataBean indoorMapDataBean = new IndoorMapDataBean();
					indoorMapDataBean = (IndoorMapDataBean) msg.obj;
					// A downloaded map is appended and the device filter rebuilt; the label
					// reports when no map matches this device.
					indoorMapDataBeans.add(indoorMapDataBean);
					indoorMapDataBeansType.clear();
					addMapDataBeandTypes();
					if (indoorMapDataBeansType.size() < 1) {
						device_name.setText(getResources().getString(R.string.maponline_not_collect_map));
					}
					deviceAdapter.notifyDataSetChanged();

				}
				int num = indoorMapDataBeans.size();

			} else if(msg.what==1003) {
				TraningListBean traningListBean=(TraningListBean)msg.obj;
				// Loads the plan's tasks for this user and plan id from the local plan database.
				traningTaskBeans = mPlanDetailList_db.select(GetPerson.getInstance().getPerson(IndoorConnectedActivity.this).getUid(), traningListBean.getId());
				plan_total_days = traningTaskBeans.size();
				plan_id = traningListBean.getId();
				plan_which_days = 0;
				mHasplanNoStart = false;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String d = sdf.format(new Date());
				// Finds the task dated today in yyyy-MM-dd form; if several match, the last one
				// wins.
				for (int i = 0; i < traningTaskBeans.size(); i++) {
					if (traningTaskBeans.get(i).getT().equals(d)) {

						mTraningTaskBean = traningTaskBeans.get(i);
						plan_which_days = i + 1;
					}
				}
				// No task for today: the first task is shown as day 1 and the plan is marked as
				// not started.
				if (plan_which_days == 0) {
					mTraningTaskBean = traningTaskBeans.get(0);
					plan_which_days = 1;
					mHasplanNoStart = true;

				}
				if (mTraningTaskBean != null) {
					mAddPlan.setVisibility(View.GONE);
					mAddPlanTitle.setVisibility(View.GONE);
					mPlanDetail.setVisibility(View.VISIBLE);
					if (mTraningTaskBean.getName() != null && !mTraningTaskBean.getName().equals("")) {
						task_name_tv.setText(mTraningTaskBean.getName());
					} else {
						task_name_tv.setText("");
					}
					// The description is visible only while the task state is null or "null".
					if (mTraningTaskBean.getState() == null || mTraningTaskBean.getState().equals("null")) {
						if (mTraningTaskBean.getSignature() != null && !mTraningTaskBean.getSignature().equals("")) {
							task_description_tv.setVisibility(View.VISIBLE);
							task_description_tv.setText("        " + mTraningTaskBean.getSignature());
						} else {
							task_description_tv.setVisibility(View.VISIBLE);
							task_description_tv.setText("");
						}
					} else {
						if (mTraningTaskBean.getSignature() != null && !mTraningTaskBean.getSignature().equals("")) {
							task_description_tv.setVisibility(View.INVISIBLE);
							task_description_tv.setText("        " + mTraningTaskBean.getSignature());
						} else {
							task_description_tv.setVisibility(View.INVISIBLE);
							task_description_tv.setText("");
						}
					}

					task_datetime_tv.setText(getResources().getString(R.string.plan_few_days) + plan_which_days + "/" + plan_total_days + getResources().getString(R.string.plan_day));
					// The speed chart gets one column per segment, built from the scaled values of
					// stringToListfloat.
					if (mTraningTaskBean.getV() != null && !mTraningTaskBean.getV().equals("") && !mTraningTaskBean.getV().equals("null")) {
						speedList.clear();
						speedList.addAll(stringToListfloat(mTraningTaskBean.getV()));

						task_datetime_listview.setNumColumns(speedList.size());
						mTaskDetailAdapter = new TaskDetailAdapter(IndoorConnectedActivity.this, speedList);
						task_datetime_listview.setAdapter(mTaskDetailAdapter);

					}
					if (mTraningTaskBean.getV() == null || mTraningTaskBean.getV().equals("null")) {
						start.setAlpha(0.6F);
					} else {
						start.setAlpha(1.0F);
						start.setText(getResources().getString(R.string.beginsport));
						// Fills the shared run parameters from the task in the same way as the
						// result-5 branch of onActivityResult.
						String[] mTaskSpeedString = mTraningTaskBean.getV().split(",");
						String[] mTaskPropertyString = mTraningTaskBean.getP().split(",");
						int mRunProgram = Integer.valueOf(mTraningTaskBean.getTime());
						Utility.RUNPROGRAM_TEMP = mRunProgram;
						Utility.DEFINE_SPEED = new float[mTaskSpeedString.length];
						Utility.DEFINE_INCLINE = new int[mTaskSpeedString.length];
						for (int i = 0; i < mTaskSpeedString.length; i++) {
							Utility.DEFINE_SPEED[i] = Float.valueOf(mTaskSpeedString[i]);
							Utility.DEFINE_INCLINE[i] = Integer.valueOf(mTaskPropertyString[i]);
						}
					}
					if (mTraningTaskBean.getState() != null && !mTraningTaskBean.getState().equals("null") && Integer.valueOf(mTraningTaskBean.getState()) == 1) {
						start.setAlpha(0.6F);
						start.setText(getResources().getString(R.string.plan_complete));
					}
					// The "will begin" text is shown only when the plan tab is active.
					if (mHasplanNoStart && mIsPlan) {

						start.setAlpha(0.6F);
						start.setText(getResources().getString(R.string.plan_will_begin));
					}
				}
			}
		};
	};
	/**
	 * Timeout for map sync: if the sync dialog is still open it closes it and cancels the delete
	 * and sync tasks, then shows a network warning in every case. handlerMapData removes it once
	 * the sync result arrives.
	 */
	Runnable runnableAllMap = new Runnable() {

		@Override
		public void run() {

			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.cancel();
				} catch (Exception e) {

				}
				mapOnlineDownLoadData.cancelDelete();
				mapOnlineDownLoadData.cancelSynchrodata();
			}

			showTextToast(getResources().getString(R.string.please_inspect_internet));
		}
	};

	// 字符串转list方法
	public List<Integer> stringToListfloat(String str) {

		String[] numStringParts = str.split(",");
		List<Integer> numInt = new ArrayList<Integer>();
		for (int i = 0; i < numStringParts.length; i++) {
			float a = Float.valueOf(numStringParts[i]);
			numInt.add((int) (a * 20));
		}
		return numInt;
	}

}
