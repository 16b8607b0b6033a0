/*
 * Runs the screen that scans for nearby BLE devices, shows each found device as a page of a
 * swipeable pager, connects to the chosen one and then opens the next screen. onStart binds
 * BaseBleService. Once the binder arrives, scanning starts and a repeating handler task copies the
 * binder's device list into deviceList, filtered by launch mode, and moves the pager to the
 * strongest signal. The start button calls connectDevice, which stops scanning, shows a progress
 * dialog and arms a ten-second timeout. The service's connect callback cancels that timeout and,
 * by whether a match, a training plan or neither was passed in, sends a run command and opens
 * IndoorStartRunActivity, or opens IndoorConnectedActivity; run mode and connection flag are
 * shared through static fields on BLEUtility and Utility.
 */
package com.dravitro;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bean.MatchBean;
import com.db.MapData_db;
import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.lib.bluetooth.service.BaseBleService;
import com.lib.bluetooth.state.BicycleState;
import com.lib.bluetooth.state.State;
import com.lib.bluetooth.state.TreadmillState;
import com.lib.bluetooth.utils.BLEUtility;
import com.lib.bluetooth.utils.BlueToothSendData;
import com.dorlanor.bean.IndoorMapDataBean;
import com.dorlaria.bean.TraningTaskBean;
import com.dravitro.custom.ConnectTreadmillDialog;
import com.dravitro.custom.IsOpenBluDialog;
import com.sunny.R;
import com.utils.DateTimeUtils;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IndoorMainActivity extends FragmentActivity implements View.OnClickListener {

    private TextView device_name, skip_connection;
    private ViewPager mViewPager;
    private int whatPage = 0;
    /**
     * Animation played on leidazhizhen; it is loaded once in initUI and restarted by every
     * leidaScan call.
     */
    private Animation loadAnimation2;
    private ImageView leidazhizhen;
    private TextView start, mRecan, mCancle, mNoDevicesRecan;
    /**
     * True while a device can still be chosen: the start button only connects and page changes
     * only update the name label while it is set, and the delayed success path in the connect
     * callback clears it.
     */
    private boolean isShowDevice = true;
    /**
     * Filtered copy of the service's scan results, rebuilt on every refresh; it backs the pager
     * adapter, so its indexes are the pager positions that device_position and connect_position
     * refer to.
     */
    private ArrayList<TreadmillInfoModel> deviceList = new ArrayList<TreadmillInfoModel>();
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Set when a connection attempt starts and cleared by the timeout task; while set, refreshes
     * stop moving the pager to the strongest device, so the chosen page stays put.
     */
    private boolean isConnecting = false;
    private MyViewPagerAdapter deviceAdapter;
    private ConnectTreadmillDialog progressDialog;
    /**
     * Fragment cache keyed by device serial, so a device that reappears in a later scan keeps the
     * same page fragment even when its position in deviceList changes.
     */
    private HashMap<String, Fragment> mDeviceFragment = new HashMap<String, Fragment>();
    /**
     * Delays the hand-off that follows a successful connection when no match was passed in.
     */
    private Handler connected_handler = new Handler();
    private LinearLayout mNoDevicesLayout, mLeidaLayout, mDevicesLayout;
    /**
     * Set by refreshScanDeviceList once any device passes the filter; leidaScan reads it when its
     * animation ends to choose between the found and not-found layouts.
     */
    private boolean hasDevice = false;
    private boolean isFirstRefresh = true;
    /**
     * Pager page currently shown; onPageSelected updates it and connectDevice connects the device
     * at this index.
     */
    private int device_position = 0;// 记录展递的设备名
    /**
     * Copied from device_position only on the non-match success path; the start button resets it
     * to -1 right after calling connectDevice.
     */
    private int connect_position = -1;// 记录设备成功的位置
    private Handler handler = new Handler();
    /**
     * Posted by FailConnect with a ten-second delay and removed by StopFailConnect when the
     * service reports success.
     */
    Runnable runnableRef;// 连接超时任务
    /**
     * Service handle received in onServiceConnected; the click handlers call it directly, so they
     * rely on the service having connected first.
     */
    private BaseBleService.MyBinder binder;
    /**
     * Stays true until this screen hands the connection to a following screen; onDestroy
     * disconnects the device only while it is still true, so a successful hand-off keeps the link
     * open.
     */
    private boolean isStart = true;
    /**
     * Created once and reposted by itself every 8 seconds; onDestroy removes it from mHandler.
     */
    private Runnable runnableRssi;// 刷新列表
    private Handler mHandler = new Handler();
    List<IndoorMapDataBean> indoorMapDataBeansType = new ArrayList<>();
    private MatchBean matchBean;
    MapData_db data_db;
    /**
     * True when the intent carries a TraningTaskBean; it narrows the device filter, hides the skip
     * button and selects the plan branch after connecting.
     */
    private boolean mIsPlan;
    /**
     * Passed unchanged to every scanLeDevice call in this class.
     */
    private boolean isSupportDevice = true;
    /**
     * Created on the first successful connection from BaseBleService.type: type 0 or 5 gives a
     * TreadmillState, any other value a BicycleState. The BlueToothSendData calls take it along
     * with the binder.
     */
    private State mTreadmillState;

    /**
     * Binding callbacks; onStart binds with this object and onDestroy unbinds it.
     */
    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the shared connection flag is reset when the service goes away; the binder
            // field keeps its old value.
            BLEUtility.ISCONNECTED = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (BaseBleService.MyBinder) service;
            // Scanning starts as soon as the binder arrives, two seconds before the first list
            // refresh.
            binder.scanLeDevice(true, isSupportDevice);// 开始扫描

            // The null check keeps a single runnable instance, so the removeCallbacks call in
            // onDestroy matches what was posted.
            if (runnableRssi == null) {
                runnableRssi = new Runnable() {

                    @Override
                    public void run() {
                        refreshScanDeviceList(binder);
                        mHandler.postDelayed(runnableRssi, 8000);
                    }
                };
            }
            // First refresh after 2 seconds, then every 8 seconds: refreshes land at 2, 10, 18
            // seconds and so on after binding.
            mHandler.postDelayed(runnableRssi, 2000);// 几秒后执行runnableRssi的东西

            // The service reports each connection result here; only a true result is handled,
            // while a missing answer is handled by the timeout task from FailConnect.
            binder.setConnectDeviceLister(new BaseBleService.onConnectCallbackLister() {

                @Override
                public void isConnected(boolean isConnected) {
                    if (isConnected) {
                        // 连接成功

                        BLEUtility.ISCONNECTED = true;
                        if (progressDialog.isShowing()) {
                            progressDialog.cancel();
                            progressDialog.dismiss();
                        }
                        // Cancels the ten-second timeout so it cannot report a failure after this
                        // success.
                        StopFailConnect();

                        // Kept across repeated success callbacks, so the state kind is fixed by
                        // the first one.
                        if (mTreadmillState == null) {
                            if (BaseBleService.type == 0 || BaseBleService.type == 5) {
                                mTreadmillState = new TreadmillState();
                            } else {
                                mTreadmillState = new BicycleState();
                            }
                        }
                        // A match passed in the intent skips the 200 ms delay and starts the run
                        // right here: type 2 sets a target distance, any other type starts a free
                        // run.
                        if (matchBean != null) {
                            // These statics hold the model and serial of the connected device for
                            // the screens that follow.
                            Utility.model = deviceList.get(device_position).getModel();
                            Utility.serial = deviceList.get(device_position).getSerial();

                            // For a type 2 match with value 5000, runDistance sends 5000 to the
                            // device, INDOORRUN_DISTANCE_DATA becomes 5000 and the run mode
                            // becomes 1 before the run screen opens.
                            if (matchBean.getType() == 2) {
                                BLEUtility.INDOORRUN_MODE = 1;
                                Log.i("IndoorMain", "目标距离:" + matchBean.getValue());
                                BlueToothSendData.runDistance(binder, mTreadmillState, matchBean.getValue());
                                BLEUtility.INDOORRUN_DISTANCE_DATA = matchBean.getValue();
                                Intent intent1 = new Intent(IndoorMainActivity.this, IndoorStartRunActivity.class);
                                intent1.putExtra("mid", matchBean.getMid());// 唯一标识符
                                intent1.putExtra("Position", 1);
                                intent1.putExtra("treadmil_name", deviceList.get(device_position).getTreadmillName());
                                startActivity(intent1);
                                finish();
                            } else {
                                // isStart guards the free-run branch, so a repeated success
                                // callback does not send runFree or open the run screen a second
                                // time.
                                if (isStart) {
                                    Log.i("IndoorMain", "自由跑");
                                    BLEUtility.INDOORRUN_MODE = 0;
                                    BlueToothSendData.runFree(binder, mTreadmillState);
                                    isStart = false;
                                    Intent intent1 = new Intent(IndoorMainActivity.this, IndoorStartRunActivity.class);
                                    intent1.putExtra("mid", matchBean.getMid());// 唯一标识符
                                    intent1.putExtra("Position", 1);
                                    intent1.putExtra("treadmil_name", deviceList.get(device_position).getTreadmillName());
                                    startActivity(intent1);
                                    finish();
                                }
                            }
                            // Clearing isStart here also covers the distance branch, so onDestroy
                            // keeps the connection open for the run screen.
                            isStart = false;

                        } else {
                            // Runs 200 ms later on the main thread; a refresh in between may have
                            // left deviceList empty, in which case the runnable returns without
                            // opening anything.
                            connected_handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 连接成功
                                    if (deviceList.size() == 0) {
                                        return;
                                    }

                                    // Records the connected page and clears isShowDevice so the
                                    // start button no longer starts new connections.
                                    connect_position = device_position;
                                    Utility.model = deviceList.get(device_position).getModel();
                                    Utility.serial = deviceList.get(device_position).getSerial();
                                    isShowDevice = false;

                                    // The plan branch reads the same TraningTaskBean that onCreate
                                    // used to set mIsPlan.
                                    if (mIsPlan) {
                                        Serializable serializableExtra = getIntent().getSerializableExtra(
                                                "TraningTaskBean");
                                        TraningTaskBean traningTaskBean = (TraningTaskBean) serializableExtra;

                                        // The plan time comes from the bean's time string: for
                                        // "30", RUNPROGRAM_TEMP is 30 and INDOORRUN_TIME_DATA
                                        // below becomes 1800, sixty times that value.
                                        Utility.RUNPROGRAM_TEMP = Integer.valueOf(traningTaskBean.getTime());
                                        int time = Utility.RUNPROGRAM_TEMP;
                                        // Speeds and inclines are comma-separated lists read by
                                        // index; both arrays are sized by the speed count, so the
                                        // incline list needs at least as many entries. For "5,6.5"
                                        // and "1,2", DEFINE_SPEED is [5.0, 6.5] and DEFINE_INCLINE
                                        // is [1, 2].
                                        String[] speeds = traningTaskBean.getV().split(",");
                                        String[] incilines = traningTaskBean.getP().split(",");
                                        Utility.DEFINE_SPEED = new float[speeds.length];
                                        Utility.DEFINE_INCLINE = new int[speeds.length];
                                        for (int i = 0; i < speeds.length; i++) {
                                            Utility.DEFINE_SPEED[i] = Float.valueOf(speeds[i]);
                                            Utility.DEFINE_INCLINE[i] = Integer.valueOf(incilines[i]);
                                        }

                                        BLEUtility.INDOORRUN_TIME_DATA = Integer.valueOf(traningTaskBean.getTime()) * 60;
                                        // runParam sends the time and both arrays to the device
                                        // before the run screen opens, and the bean is forwarded
                                        // so that screen gets the same plan.
                                        BlueToothSendData.runParam(IndoorMainActivity.this, binder, mTreadmillState, time,
                                                Utility.DEFINE_SPEED, Utility.DEFINE_INCLINE);
                                        Intent intent1 = new Intent(IndoorMainActivity.this, IndoorStartRunActivity.class);
                                        intent1.putExtra("PLANNAME", traningTaskBean.getName());
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("TraningTaskBean", traningTaskBean);
                                        intent1.putExtras(bundle);
                                        intent1.putExtra("Position", 1);
                                        intent1.putExtra("treadmil_name", deviceList.get(device_position).getTreadmillName());
                                        startActivity(intent1);
                                        isStart = false;
                                        finish();
                                    } else {

                                        // Without a match or plan, the connected device's model,
                                        // image, factory, name and address go to
                                        // IndoorConnectedActivity, all read at connect_position.
                                        Intent intent = new Intent(IndoorMainActivity.this, IndoorConnectedActivity.class);
                                        intent.putExtra("treadmilModel",
                                                deviceList.get(connect_position).getModel());
                                        intent.putExtra("treadmilImage",
                                                deviceList.get(connect_position).getImage());
                                        intent.putExtra("queryFactory", deviceList.get(connect_position).getFactory());
                                        intent.putExtra("treadmil_name", deviceList.get(connect_position)
                                                .getTreadmillName());
                                        intent.putExtra("device_address", deviceList.get(connect_position).getDevice()
                                                .getAddress());
                                        startActivity(intent);
                                        isStart = false;
                                        finish();
                                    }
                                }
                            }, 200);
                        }

                    }
                }
            });
        }
    };

    /**
     * The intent decides the mode: a TraningTaskBean marks a plan and sets run mode 4, otherwise
     * mode 0; a matchBean can still change the mode later, when the connection succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.initSystemBar(this);
        setContentView(R.layout.activity_indoor_run);
        matchBean = (MatchBean) getIntent().getSerializableExtra("matchBean");// 获得比赛的信息
        data_db = new MapData_db(this);
        TraningTaskBean traningTaskBean = (TraningTaskBean) getIntent().getSerializableExtra(
                "TraningTaskBean");
        if (traningTaskBean != null) {
            mIsPlan = true;
            BLEUtility.INDOORRUN_MODE = 4;
        } else {
            BLEUtility.INDOORRUN_MODE = 0;
        }
        // initBlueTooth returns early on a blocking state, but onCreate still builds the UI and
        // starts the scan animation; the service itself is bound only later, in onStart.
        initBlueTooth();
        initData();
        initUI();
        leidaScan();
    }

    /**
     * Resets the shared connection flag and reopens device selection each time the screen is
     * created.
     */
    private void initData() {
        BLEUtility.ISCONNECTED = false;
        isShowDevice = true;
    }

    /**
     * Plays the scan animation and decides afterwards what to show: 280 ms after the call the
     * animation starts, and 2750 ms after that, about 3.03 seconds in, the layout switches to the
     * found-device pager or to the not-found panel with a toast. The rescan buttons call it again,
     * so each rescan repeats this timing.
     */
    public void leidaScan() {
        start.postDelayed(new Runnable() {

            @Override
            public void run() {
                leidazhizhen.startAnimation(loadAnimation2); // 雷达指针
                start.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 隐藏扫描等待布局

                        if (!hasDevice) {
                            // The choice is made once per leidaScan call; later refreshes update
                            // the pager's data but do not switch these panels.
                            mNoDevicesLayout.setVisibility(View.VISIBLE);
                            mLeidaLayout.setVisibility(View.GONE);
                            mDevicesLayout.setVisibility(View.GONE);
                            Toast.makeText(IndoorMainActivity.this,
                                    getResources().getString(R.string.device_not_scan1), Toast.LENGTH_LONG).show();
                        } else {
                            mNoDevicesLayout.setVisibility(View.GONE);
                            mLeidaLayout.setVisibility(View.GONE);
                            mDevicesLayout.setVisibility(View.VISIBLE);
                            // Redraws the pages as the pager becomes visible.
                            deviceAdapter.notifyDataSetChanged();
                            isFirstRefresh = false;

                        }

                    }
                }, 2750);// 雷达旋转的时间
            }
        }, 280);// 延时开始雷达动画
    }

    /**
     * Checks in order that the equipment is not running, that the safety, study and error flags
     * are clear, that the platform supports BLE and that Bluetooth is on; the first failing check
     * shows its dialog and ends the method.
     */
    private void initBlueTooth() {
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
        // 初步检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Utility.isSupportedBLE is set true here only when the API level is 18
            // (JELLY_BEAN_MR2) or later and the BLE system feature is present; otherwise it keeps
            // whatever value it had.
            Utility.isSupportedBLE = true;
        }
        if (!Utility.isSupportedBLE) {
            // 弹框提示不支持
            DialogUtil.NoSupportedBLE(IndoorMainActivity.this);
            return;
        }
        // 蓝牙适配器对象
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A disabled adapter opens the dialog offering to turn Bluetooth on, and the method stops
        // there.
        if (!mBluetoothAdapter.isEnabled()) {
            // 去开启
            IsOpenBluDialog mOpenBluDialog = new IsOpenBluDialog(this, R.style.customIsOpenbluDailogStyle,
                    R.layout.custom_isopenblu_dialog);
            mOpenBluDialog.setCanceledOnTouchOutside(false);// 触摸其他地方dialog不消失
            mOpenBluDialog.show();
            return;
        }
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private void initUI() {
        start = (TextView) findViewById(R.id.start);
        device_name = (TextView) findViewById(R.id.device_name);

        skip_connection = (TextView) findViewById(R.id.skip_connection);
        skip_connection.setOnClickListener(this);
        // Match and plan launches cannot skip connecting, so the skip button is hidden for them.
        if (matchBean != null || mIsPlan) {
            skip_connection.setVisibility(View.GONE);
        }

        mLeidaLayout = (LinearLayout) findViewById(R.id.leida_layout);
        mCancle = (TextView) findViewById(R.id.cancle_scanning);
        mCancle.setOnClickListener(this);
        mNoDevicesLayout = (LinearLayout) findViewById(R.id.scan_no_device);
        mNoDevicesRecan = (TextView) findViewById(R.id.no_devices_rescann);
        mNoDevicesRecan.setOnClickListener(this);
        mDevicesLayout = (LinearLayout) findViewById(R.id.container_device);
        mRecan = (TextView) findViewById(R.id.rescan);
        mRecan.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        deviceAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(deviceAdapter);
        // Keeps up to three pages on each side of the current one alive, and the cube transformer
        // animates page changes.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(30);
        mViewPager.setPageTransformer(true, new CubeTransformer());
        LinearLayout linearLayout_container = (LinearLayout) findViewById(R.id.container_viewpager);
        // Touches anywhere in the surrounding container are forwarded to the pager, so swiping
        // also works on the area beside the visible page.
        linearLayout_container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            private int currentPosition = 0;

            @Override
            public void onPageSelected(int position) {
                // Tracks the shown page for connectDevice; the name label changes only while
                // selection is open.
                device_position = position;
                if (isShowDevice)
                    refreshDeviceName(device_position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 雷达指针
        leidazhizhen = (ImageView) findViewById(R.id.leidazhizhen);
        loadAnimation2 = AnimationUtils.loadAnimation(this, R.anim.leida_animation);

        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    /**
     * Binding here leads to onServiceConnected, which starts scanning; BIND_AUTO_CREATE creates
     * the service if it is not already running.
     */
    @Override
    protected void onStart() {
        // 启动蓝牙服务

        bindService(new Intent(IndoorMainActivity.this, BaseBleService.class), conn, BIND_AUTO_CREATE);

        super.onStart();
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
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Stops the repeating refresh before the binder is released.
        if (runnableRssi != null)
            mHandler.removeCallbacks(runnableRssi);
        if (binder != null) {
            // While isStart is still true no following screen took over, so a live connection is
            // dropped; binder.stop is then called whenever a binder exists.
            if (isStart && BLEUtility.ISCONNECTED)
                binder.unConnect();
            binder.stop();
        }
        unbindService(conn);
        System.gc();
        super.onDestroy();

    }

    /**
     * 权限获取回调，这一步很重要，这个方法有权限获取的回调结果，这就可以获取到权限被允许还是拒绝。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 200 is the one onClick uses for the fine location permission; only the
        // first result is checked because only that one permission is requested.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 不等于0说明没有定位权限
                    Toast.makeText(this, "未开启定位权限,请手动到设置去开启权限", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_scanning:

                // Cancel first asks for fine location if it is not granted and stays on the
                // screen; once it is granted, a later press stops scanning and closes the screen.
                if (ContextCompat.checkSelfPermission(IndoorMainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(IndoorMainActivity.this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 200);
                    break;
                } else {
                    binder.scanLeDevice(false, isSupportDevice);
                    finish();
                    break;
                }
            // Both rescan buttons take the same steps: stop the scan, show the scan layout, rerun
            // leidaScan and start scanning again.
            case R.id.no_devices_rescann:
                binder.scanLeDevice(false, isSupportDevice);
                mNoDevicesLayout.setVisibility(View.GONE);
                mLeidaLayout.setVisibility(View.VISIBLE);
                mDevicesLayout.setVisibility(View.GONE);
                leidaScan();
                binder.scanLeDevice(true, isSupportDevice);
                break;
            case R.id.rescan:
                binder.scanLeDevice(false, isSupportDevice);
                mNoDevicesLayout.setVisibility(View.GONE);
                mLeidaLayout.setVisibility(View.VISIBLE);
                mDevicesLayout.setVisibility(View.GONE);
                leidaScan();
                binder.scanLeDevice(true, isSupportDevice);
                break;
            // Opens the connected screen with no extras and leaves this screen open.
            case R.id.skip_connection:
                startActivity(new Intent(this, IndoorConnectedActivity.class));
                break;
            // connect_position is reset after the attempt starts; the success callback sets it
            // again later.
            case R.id.start:
                if (isShowDevice) {
                    connectDevice();
                    connect_position = -1;
                }
                break;
            case R.id.back:
                binder.scanLeDevice(false, isSupportDevice);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stops scanning, then connects to the device on the current page with the user's profile
     * values, shows a non-cancelable progress dialog and arms the timeout. If device_position is
     * past the list, for example page 0 of an empty list, only a toast asking to select a device
     * is shown.
     */
    public void connectDevice() {
        isConnecting = true;
        binder.scanLeDevice(false, isSupportDevice);
        if (device_position < deviceList.size()) {
            final BluetoothDevice device = deviceList.get(device_position).getDevice();
            // Defaults apply when no profile exists or a field is null: uid "0", weight "60",
            // height "170", age "26", gender "0"; age is computed from the stored birthday when
            // there is one.
            String uid = "0";
            String weight = "60";
            String height = "170";
            String age = "26";
            String gender = "0";
            if (GetPerson.getInstance().getPerson(this) != null) {
                uid = GetPerson.getInstance().getPerson(this).getUid() == null ? "0" : GetPerson.getInstance()
                        .getPerson(this).getUid();
                weight = GetPerson.getInstance().getPerson(this).getWeight() == null ? "60" : GetPerson.getInstance()
                        .getPerson(this).getWeight();
                height = GetPerson.getInstance().getPerson(this).getHeight() == null ? "170" : GetPerson.getInstance()
                        .getPerson(this).getHeight();
                age = GetPerson.getInstance().getPerson(this).getBirthday() == null ? "26" : DateTimeUtils
                        .getAge(GetPerson.getInstance().getPerson(this).getBirthday()) + "";
                gender = GetPerson.getInstance().getPerson(this).getGender() == null ? "0" : GetPerson.getInstance()
                        .getPerson(this).getGender();
            }
            // The true flag starts the connection; the timeout task later calls the same method
            // with false for the same address and profile values.
            binder.connectDevice(device.getAddress(), true, uid, weight, height, age, gender);
            Utility.blue_address = device.getAddress();
            progressDialog = ConnectTreadmillDialog.createDialog(this, device);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(this.getResources().getString(R.string.Connect_treadmill));
            progressDialog.show();
            // FailConnect is armed after the dialog exists because its task dismisses that dialog.
            FailConnect(device);
        } else {
            Toast.makeText(this, this.getResources().getString(R.string.select_device_Start), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    // 蓝牙连接失败
    public void FailConnect(final BluetoothDevice device) {
        // If no success arrives within 10 seconds, this task dismisses the dialog, calls
        // connectDevice with false for the same address and profile values, shows a timeout toast
        // and clears isConnecting so refreshes can move the pager again.
        runnableRef = new Runnable() {
            @Override
            public void run() {
                // Dismiss errors are caught and ignored so the rest of the timeout handling still
                // runs.
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.cancel();
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
                String uid = "0";
                String weight = "60";
                String height = "170";
                String age = "26";
                String gender = "0";
                if (GetPerson.getInstance().getPerson(IndoorMainActivity.this) != null) {
                    uid = GetPerson.getInstance().getPerson(IndoorMainActivity.this).getUid() == null ? "0" : GetPerson
                            .getInstance().getPerson(IndoorMainActivity.this).getUid();
                    weight = GetPerson.getInstance().getPerson(IndoorMainActivity.this).getWeight() == null ? "60"
                            : GetPerson.getInstance().getPerson(IndoorMainActivity.this).getWeight();
                    height = GetPerson.getInstance().getPerson(IndoorMainActivity.this).getHeight() == null ? "170"
                            : GetPerson.getInstance().getPerson(IndoorMainActivity.this).getHeight();
                    age = GetPerson.getInstance().getPerson(IndoorMainActivity.this).getBirthday() == null ? "26"
                            : DateTimeUtils.getAge(GetPerson.getInstance()
                            .getPerson(IndoorMainActivity.this)
                            .getBirthday())
                            + "";
                    gender = GetPerson.getInstance().getPerson(IndoorMainActivity.this).getGender() == null ? "0"
                            : GetPerson.getInstance().getPerson(IndoorMainActivity.this).getGender();
                }
                binder.connectDevice(device.getAddress(), false, uid, weight, height, age, gender);
                Toast.makeText(IndoorMainActivity.this, R.string.Devices_connection_timeout, Toast.LENGTH_SHORT).show();
                StopFailConnect();
                isConnecting = false;
            }
        };
        // 10 * 1000 ms, that is 10 seconds after connectDevice showed the dialog.
        handler.postDelayed(runnableRef, 10 * 1000);
    }

    /**
     * Removes the pending timeout and does nothing if none was ever created; both the success
     * callback and the timeout task call it.
     */
    public void StopFailConnect() {
        if (runnableRef != null)
            handler.removeCallbacks(runnableRef);
    }

    public void refreshDeviceName(int position) {
        // Out-of-range positions, including any position on an empty list, leave the label
        // unchanged.
        if (position < 0 || deviceList.size() <= position) {
            return;
        }
        String deviceName = deviceList.get(position).getTreadmillName();
        device_name.setText(deviceName);
    }

    public Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            Bitmap bt = BitmapFactory.decodeByteArray(b, 0, b.length);
            return Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight());
        } else {
            return null;
        }
    }

    /**
     * Rebuilds deviceList from the binder's scan results, redraws the pager, refreshes the label
     * and, unless a connection is in progress, moves to the device with the strongest signal.
     */
    public void refreshScanDeviceList(BaseBleService.MyBinder binder) {
        deviceList.clear();
        int device_type = 0;
        // Device type is the model number divided by 268435456 (2 to the 28th), fraction dropped:
        // a model of 1342177280 gives type 5 and one of 268435456 gives type 1. Plan launches keep
        // only types 0 and 5.
        if (mIsPlan) {
            for (int i = 0; i < binder.getDeviceList().size(); i++) {
                // 型号除以该数得到设备类型
                device_type = (int) (Long.valueOf(binder.getDeviceList().get(i).getModel())
                        / 268435456L);
                if (device_type == 0 || device_type == 5) {
                    deviceList.add(binder.getDeviceList().get(i));
                }
            }
        } else if (getIntent().getStringExtra("start_competition") != null) {
            // A start_competition extra narrows the list to type 0 only.
            for (int i = 0; i < binder.getDeviceList().size(); i++) {
                device_type = (int) (Long.valueOf(binder.getDeviceList().get(i).getModel())
                        / 268435456L);
                if (device_type == 0) {
                    deviceList.add(binder.getDeviceList().get(i));
                }
            }
        } else {
            // Any other launch keeps every scanned device.
            deviceList.addAll(binder.getDeviceList());
        }

        // hasDevice becomes true once any device passes the filter.
        if (deviceList.size() > 0) {
            hasDevice = true;
        }

        deviceAdapter.notifyDataSetChanged();
        refreshDeviceName(device_position);
        // Picks the strongest signal: starting at -999, each strictly higher RSSI takes over, so
        // ties keep the earlier device. For -70, -55, -80 the choice is index 1; an empty list
        // leaves index 0.
        int RSSI = -999;
        int device_index = 0;// 选中的设备位置
        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getRssi() > RSSI) {
                RSSI = deviceList.get(i).getRssi();
                device_index = i;
            }
        }
        // While a connection is in progress the pager stays on the page being connected.
        if (!isConnecting) {
            mViewPager.setCurrentItem(device_index);
        }
    }

    /**
     * viewPager适配器
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Pages come straight from deviceList, so each notifyDataSetChanged after a refresh
         * re-reads the count and items.
         */
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Returns the cached fragment for a serial seen before; otherwise it creates one for
            // that device and caches it under its serial.
            if (mDeviceFragment.containsKey(deviceList.get(position).getSerial())) {
                return mDeviceFragment.get(deviceList.get(position).getSerial());
            } else {
                IndoorDeviceFragment deviceFragment = new IndoorDeviceFragment(deviceList.get(position));
                mDeviceFragment.put(deviceList.get(position).getSerial(), deviceFragment);
                return deviceFragment;
            }
        }

        @Override
        public int getCount() {
            return deviceList.size();
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter tags its fragments by this id, so hashing the serial ties each
            // stored fragment to a device rather than to a position.
            return deviceList.get(position).getSerial().hashCode();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on each
            // notifyDataSetChanged, so reordered or removed devices are laid out again.
            return POSITION_NONE;
        }

    }
}
