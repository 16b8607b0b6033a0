/*
 * Lets the user scan for Bluetooth LE heart-rate devices, connect to one and watch its live
 * reading. onStart starts and binds HRMService. When the binder arrives, three listeners are
 * registered on it, and their callbacks reach the views through handler. The start button's label
 * chooses its action: while it shows the break-connecting text it disconnects, after a first scan
 * it rescans, and otherwise it starts the first scan. Each scan window lasts 3.5 seconds before
 * mScanRunnable shows the list or the no-device text, and tapping a device arms a 10-second
 * connect timeout through FailConnect.
 */
package com.dravitro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.lib.bluetooth.service.HRMService;
import com.lib.bluetooth.utils.BLEUtility;
import com.dravitro.custom.ConnectTreadmillDialog;
import com.dravitro.custom.IsOpenBluDialog;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;

import java.util.ArrayList;

public class HRMActivity extends Activity implements View.OnClickListener {

	private TextView mHeartRateValue, mHeartRateInfo;
	private TextView mScanning, mCancel, mNoDevice;

	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Holds the latest scan result and backs DevicesAdapter. It is replaced wholesale on each scan
	 * callback, cleared on rescan and cleared again once a connection succeeds.
	 */
	private ArrayList<TreadmillInfoModel> mDevices = new ArrayList<TreadmillInfoModel>();
	private DevicesAdapter mDevicesAdapter;
	private ListView mDevicesList;
	private LinearLayout mConnectedView,mConnectedTopView, mTopView;
	private View mConnectedView2;
	private TextView mDeviceName;
	private Button mStartScan;
	private HRMService.MyBinder binder;
	private Intent service;
	private FrameLayout mLeida;
	private ImageView mLeidazhizhen;

	private Animation mLoadAnimation;
	/**
	 * Set when the first scan starts and never cleared in this class, so every later press of the
	 * scan button takes the rescan branch.
	 */
	private boolean mIsScan;
	/**
	 * Values of Message.what posted by the service listeners and dispatched in handler's switch.
	 */
	public final int MESSAGT_CONNECTED = 0;
	public final int MESSAGT_UNCONNECTED = 2;
	public final int MESSAGT_HEARTRATE = 1;

	private ConnectTreadmillDialog progressDialog;
	/**
	 * The pending connect-timeout task posted by FailConnect, kept so StopFailConnect can remove
	 * it from handler.
	 */
	private Runnable runnableRef;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		setContentView(R.layout.activity_hrm);

		// initUI must run first because initData writes into the views it looks up.
		initUI();
		initData();
	}

	private void initData() {
		mLoadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.leida_animation);
		// HRMService.mConnectDevice is static, so a connection made before this screen opened is
		// restored here: the connected layout is shown and the button becomes a disconnect button.
		if (HRMService.mConnectDevice != null) {
			if(HRMService.mConnectDevice != null){
				mConnectedView.setVisibility(View.VISIBLE);
				mConnectedView2.setVisibility(View.VISIBLE);
				mLeida.setVisibility(View.GONE);
				if(HRMService.mConnectDevice.getName() != null){
					mDeviceName.setText(HRMService.mConnectDevice.getName());
				}else{
					// Fallback label used when the device reports no name.
					mDeviceName.setText("nono");
				}
			}else{
				mConnectedView.setVisibility(View.GONE);
				mConnectedView2.setVisibility(View.GONE);
			}
			mConnectedTopView.setVisibility(View.VISIBLE);
			mTopView.setVisibility(View.GONE);
			// onClick compares the button text against this string to pick the disconnect branch.
			mStartScan.setText(getResources().getString(
					R.string.break_connecting));
		}

	}

	private void initUI() {
		mConnectedView = (LinearLayout) findViewById(R.id.heart_rate_connect_view);
		mConnectedView2 = (View) findViewById(R.id.heart_rate_connect_view2);
		mTopView = (LinearLayout) findViewById(R.id.hrm_value_layout);
		mConnectedTopView = (LinearLayout) findViewById(R.id.hrm_value_layout2);
		findViewById(R.id.back_btn).setOnClickListener(this);
		mStartScan = (Button) findViewById(R.id.start_scan_btn);
		mStartScan.setOnClickListener(this);
		mDevicesList = (ListView) findViewById(R.id.deviceslist);
		mDevicesAdapter = new DevicesAdapter();
		mDevicesList.setAdapter(mDevicesAdapter);

		mLeida = (FrameLayout) findViewById(R.id.hrm_leida);
		mLeidazhizhen = (ImageView) findViewById(R.id.hrm_leidazhizheng);
		mScanning = (TextView) findViewById(R.id.hrm_scanning);
		mCancel = (TextView) findViewById(R.id.hrm_cancel);
		mCancel.setOnClickListener(this);
		mNoDevice = (TextView) findViewById(R.id.hrm_no_device);
		mHeartRateValue = (TextView) findViewById(R.id.hrm_value);
		mHeartRateInfo = (TextView) findViewById(R.id.hrm_info);
		mDeviceName = (TextView) findViewById(R.id.device_name);
		
		// binder is non-null here because mDevices is only filled by the scan listener registered
		// on it. A tap connects, stops scanning, shows a non-cancelable progress dialog and arms
		// the timeout.
		mDevicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The timeout task calls connectDevice for the same address with false instead of
				// true.
				binder.connectDevice(
						mDevices.get(position).getDevice().getAddress(), true);
				binder.scanLeDevice(false);
				mDeviceName.setText(getResources()
						.getString(R.string.connecting_heart_rate));
				progressDialog = ConnectTreadmillDialog.createDialog(
						HRMActivity.this, mDevices.get(position).getDevice());
				progressDialog.setCancelable(false);
				progressDialog.setMessage(getResources().getString(
						R.string.Connect_treadmill));
				progressDialog.show();
				FailConnect(mDevices.get(position).getDevice());
			}
		});
	}

	@Override
	protected void onStart() {
		// Starting the service before binding keeps it alive after unbindService, which lets
		// onDestroy leave a connected device running.
		service = new Intent(this, HRMService.class);
		startService(service);
		bindService(service, conn, Context.BIND_AUTO_CREATE);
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
	protected void onDestroy() {
		// Listeners are detached first so service callbacks no longer reach this finishing
		// activity; then queued messages and any connect timeout are dropped from handler.
		if (binder != null) {
			binder.setScanCallbackLister(null);
			binder.setConnectDeviceLister(null);
			binder.setHVCallbackLister(null);
		}
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		unbindService(conn);	
		// The service is stopped only when nothing is connected, so an active connection outlives
		// this screen.
		if (service != null && HRMService.mConnectDevice == null) {
			stopService(service);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Stops any scan in progress before leaving.
		case R.id.back_btn:
			if(binder != null){
				binder.scanLeDevice(false);
			}
			HRMActivity.this.finish();
			break;
		// Aborts the scan and removes the pending end-of-window task, so it cannot later show
		// results or the no-device text.
		case R.id.hrm_cancel:
			mStartScan.setVisibility(View.VISIBLE);
			mScanning.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
			mLeidazhizhen.clearAnimation();
			binder.scanLeDevice(false);
			mLeida.removeCallbacks(mScanRunnable);
			break;
		case R.id.start_scan_btn:
			mNoDevice.setVisibility(View.GONE);
			// isSupportedBLE already shows its own toast or enable-Bluetooth dialog on failure, so
			// the click simply ends.
			if(!isSupportedBLE()){
				return;
			}
			// The button label serves as the connection state: showing the break-connecting text
			// means a device is connected.
			if (binder != null
					&& mStartScan.getText().equals(
							getResources().getString(R.string.break_connecting))) {
				binder.unConnect();
				mStartScan.setText(getResources().getString(R.string.start));
				mStartScan.setBackground(getResources().getDrawable(
						R.drawable.loginout_bg));
				mStartScan.setBackgroundResource(R.drawable.loginout_bg);
				mConnectedView.setVisibility(View.GONE);
				mConnectedView2.setVisibility(View.GONE);
				mStartScan.setText(getResources().getString(
						R.string.menu_scan));
				mConnectedTopView.setVisibility(View.GONE);
				mTopView.setVisibility(View.VISIBLE);
				mDevicesList.setVisibility(View.GONE);
				mLeida.setVisibility(View.VISIBLE);
				// Broadcasts a heart-rate value of 0 under the HEART_RATE_VALUE action and extra.
				Intent intent = new Intent(HRMService.HEART_RATE_VALUE);
				intent.putExtra(HRMService.HEART_RATE_VALUE, 0);
				sendBroadcast(intent);
			} else if (binder != null && mIsScan) {//再次扫描设备
				// Resets hasDevice and the list, stops the current scan, then after 200 ms
				// restarts scanning with a fresh 3.5-second window.
				hasDevice=false;
				mDevices.clear();
				binder.scanLeDevice(false);
				mLeida.setVisibility(View.VISIBLE);
				mDevicesList.setVisibility(View.GONE);
				mStartScan.setVisibility(View.GONE);
				mScanning.setVisibility(View.VISIBLE);
				mCancel.setVisibility(View.VISIBLE);
				mStartScan.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						binder.scanLeDevice(true);
						mLeidazhizhen.startAnimation(mLoadAnimation);
						mLeida.postDelayed(mScanRunnable, 3500);
					}
				}, 200);
			}else if(binder != null) {//第一次扫描
				// The first scan also sets mIsScan, which routes later presses to the rescan
				// branch.
				binder.scanLeDevice(true);
				mIsScan = true;
				mStartScan.setText(getResources().getString(
						R.string.menu_scan));
				mLeidazhizhen.startAnimation(mLoadAnimation);
				mStartScan.setVisibility(View.GONE);
				mScanning.setVisibility(View.VISIBLE);
				mCancel.setVisibility(View.VISIBLE);
				mLeida.postDelayed(mScanRunnable, 3500);
			}
			break;
		}
	}
	
	/**
	 * Set by the scan listener once any device is reported. mScanRunnable reads it when the
	 * 3.5-second window ends.
	 */
	private boolean hasDevice = false; 
	/**
	 * Ends a scan window in the UI only and never calls scanLeDevice. With no device it shows the
	 * no-device text and keeps mLeida visible; otherwise it swaps mLeida for the list.
	 */
	private Runnable mScanRunnable = new Runnable() {
		
		@Override
		public void run() {
			if(!hasDevice){
				mNoDevice.setVisibility(View.VISIBLE);
				mLeidazhizhen.clearAnimation();
			}else{
				mDevicesList.setVisibility(View.VISIBLE);
				mLeida.setVisibility(View.GONE);
				mLeidazhizhen.clearAnimation();
				mDevicesAdapter.notifyDataSetChanged();
			}
			mStartScan.setVisibility(View.VISIBLE);
			mScanning.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Lists mDevices by name, reusing row views through ViewHolder tags.
	 */
	private class DevicesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDevices.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.device_item,
						null);
				viewHolder = new ViewHolder();
				viewHolder.deviceName = (TextView) convertView
						.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String name = mDevices.get(position).getDevice().getName();
			// Both null and empty names fall back to "nono".
			if (name != null && name.length() > 0) {
				viewHolder.deviceName.setText(name);
			} else {
				viewHolder.deviceName.setText("nono");
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TextView deviceName;
		TextView deviceAddress;
	}

	/**
	 * Each listener hands its work to handler, which was created on the main thread with the
	 * activity, so the view updates run there.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			HRMActivity.this.binder = (HRMService.MyBinder) binder;
			HRMActivity.this.binder
					.setScanCallbackLister(new HRMService.onScanCallbackLister() {

						@Override
						public void findDevice(boolean flag,
								ArrayList<TreadmillInfoModel> device) {
							if (flag) {
								// Copies the list now, so the posted task shows the devices as
								// they were at callback time.
								final ArrayList<TreadmillInfoModel> found = new ArrayList<TreadmillInfoModel>(device);
								handler.post(new Runnable() {
									@Override
									public void run() {
										hasDevice = true;
										mDevices.clear();
										mDevices.addAll(found);
										mDevicesAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					});

			HRMActivity.this.binder
					.setConnectDeviceLister(new HRMService.onConnectCallbackLister() {

						@Override
						public void isConnected(boolean flag) {
							if (flag) {
								if(progressDialog.isShowing()){
									progressDialog.cancel();
									progressDialog.dismiss();
								}
								// Removes the pending 10-second timeout so it cannot close the
								// dialog or call connectDevice with false after a success.
								StopFailConnect();
								Message message = new Message();
								message.what = MESSAGT_CONNECTED;
								handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.what = MESSAGT_UNCONNECTED;
								handler.sendMessage(message);
							}
						}
					});

			HRMActivity.this.binder
					.setHVCallbackLister(new HRMService.onHVCallbackLister() {

						@Override
						public void getHeartRate(int HeartRate) {
							Message message = new Message();
							message.what = MESSAGT_HEARTRATE;
							message.obj = HeartRate;
							handler.sendMessage(message);
						}
					});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * Applies the three service events to the views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGT_CONNECTED:// 该设备已经连接
				if (HRMService.mConnectDevice != null) {
					mConnectedView.setVisibility(View.VISIBLE);
					mConnectedView2.setVisibility(View.VISIBLE);
					if(HRMService.mConnectDevice.getName() != null){
						mDeviceName.setText(HRMService.mConnectDevice.getName());
					}else{
						mDeviceName.setText("nono");
					}
				} else {
					mConnectedView.setVisibility(View.GONE);
					mConnectedView2.setVisibility(View.GONE);
				}
				mConnectedTopView.setVisibility(View.VISIBLE);
				mTopView.setVisibility(View.GONE);
				mStartScan.setText(getResources().getString(
						R.string.break_connecting));
				mStartScan.setBackground(getResources().getDrawable(
						R.drawable.drawable_unconnect_bg));
				// 清空已经扫描到的设备
				mDevices.clear();
				mDevicesAdapter.notifyDataSetChanged();
				break;
			case MESSAGT_HEARTRATE:
				// msg.obj holds the boxed int passed to getHeartRate.
				mHeartRateValue.setText("" + (Integer) msg.obj);
				break;
			case MESSAGT_UNCONNECTED:
				// Returns to the idle scan state, the same UI a manual disconnect produces in
				// onClick.
				mStartScan.setText(getResources().getString(R.string.start));
				mStartScan.setBackground(getResources().getDrawable(
						R.drawable.drawable_scan_selector));
				mConnectedView.setVisibility(View.GONE);
				mConnectedView2.setVisibility(View.GONE);
				mStartScan.setText(getResources().getString(R.string.menu_scan));
				mConnectedTopView.setVisibility(View.GONE);
				mTopView.setVisibility(View.VISIBLE);
				mDevicesList.setVisibility(View.GONE);
				mLeida.setVisibility(View.VISIBLE);
				Intent intent = new Intent(HRMService.HEART_RATE_VALUE);
				intent.putExtra(HRMService.HEART_RATE_VALUE, 0);
				sendBroadcast(intent);
				break;
			}
		}
	};

	/**
	 * If no successful connect removes this task within 10 seconds, it closes the dialog, calls
	 * connectDevice with false for the same address, shows a timeout toast and clears itself.
	 */
	public void FailConnect(final BluetoothDevice device) {

		runnableRef = new Runnable() {
			@Override
			public void run() {
				progressDialog.cancel();
				progressDialog.dismiss();
				binder.connectDevice(device.getAddress(), false);
				Toast.makeText(HRMActivity.this, R.string.Devices_connection_timeout,
						Toast.LENGTH_SHORT).show();
				StopFailConnect();
			}
		};
		handler.postDelayed(runnableRef, 10000);
	}

	public void StopFailConnect() {
		if (runnableRef != null) {
			handler.removeCallbacks(runnableRef);
		}
	}

	/**
	 * Checks in order for API level 18 or later with the BLE feature, then a Bluetooth adapter,
	 * then that Bluetooth is on. Each failure shows a toast or the enable dialog and returns
	 * false.
	 */
	private boolean isSupportedBLE() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				&& getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
			BLEUtility.isSupportedBLE = true;
		}

		if (!BLEUtility.isSupportedBLE) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(!mBluetoothAdapter.isEnabled()){
			IsOpenBluDialog myDialog = new IsOpenBluDialog(HRMActivity.this, R.style.customIsOpenbluDailogStyle, R.layout.custom_isopenblu_dialog);
			myDialog.setCanceledOnTouchOutside(false);
			myDialog.show();
			return false;
		}
		return true;
	}
}
