/*
 * Shows live workout figures over the lock screen with the system wallpaper as background, so it
 * looks like the lock screen. Starting values come from the launching intent's extras, and later
 * values arrive as SCREEN_DATA broadcasts handled by a receiver registered in onCreate and
 * unregistered in onDestroy. The activity closes on a double tap, on a tap on the close line, or
 * on a SCREEN_FNISH broadcast. The double tap and the broadcast also ask a non-secure keyguard to
 * go away first.
 */
package com.dravitro;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.bluetooth.service.BaseBleService;
import com.sunny.R;
import com.utils.ScreenObserver;

/**
 * 模仿手机锁屏界面，显示运动数据
 */
public class ScreenObserverActivity extends Activity {
	LinearLayout screen_main_layout;
	TextView screen_time_tv, screen_distance_tv, screen_speed_tv, screen_pace_tv, screen_type_tv, screen_speed_unit_tv, screen_distance_unit_tv;
	ImageView screen_gps_image, screen_close_line;
	 /**
	  * Tap counter and press times for double-tap detection, shared by every touch on the main
	  * layout and reset after each second press.
	  */
	 int count = 0;
	 long firClick = 0;
     long secClick = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		// Lets the window appear above the keyguard and switches the display on when the activity
		// starts.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.sceen_activity);
		// The system wallpaper becomes the window background so the screen resembles the device
		// lock screen.
		WallpaperManager wm = WallpaperManager.getInstance(this);
		Drawable myWallpaperDrawable = wm.getDrawable();// 加载系统壁纸
		getWindow().setBackgroundDrawable(myWallpaperDrawable);

		init();
		regBroadcast();
		
	}

	private void init() {
		screen_main_layout = (LinearLayout) findViewById(R.id.screen_main_layout);
		screen_main_layout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// 双击（1秒内按下两次）解锁并关闭
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN counts as a press. Downs at 0 ms and 700 ms give 700 <
                    // 1000, so the activity closes. Downs at 0 ms and 1500 ms only reset the
                    // counter, and the next down starts a new pair.
                    count++;
                    if (count == 1) {
                        firClick = System.currentTimeMillis();
                    } else if (count == 2) {
                        secClick = System.currentTimeMillis();
                        if (secClick - firClick < 1000) {
                        	KeyguardManager mKeyguardManager = (KeyguardManager) ScreenObserverActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
                        	// The keyguard is only asked to go away when it is not secure; with a
                        	// PIN or pattern set, the activity just finishes and the lock screen
                        	// stays.
                        	if (!mKeyguardManager.isKeyguardSecure()) {
                        		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                        	}
                    		finish();
                        }
                        // Reset after every second press, whether or not it came within the
                        // second.
                        count = 0;
                        firClick = 0;
                        secClick = 0;
                    }

                }
				// Returning true consumes the gesture, so this listener keeps receiving its later
				// events.
				return true;
			}
		});
		screen_gps_image = (ImageView) findViewById(R.id.screen_gps_image);
		screen_type_tv = (TextView) findViewById(R.id.screen_type_tv);
		screen_time_tv = (TextView) findViewById(R.id.screen_time_tv);
		screen_distance_tv = (TextView) findViewById(R.id.screen_distance_tv);
		screen_speed_tv = (TextView) findViewById(R.id.screen_speed_tv);
		screen_pace_tv = (TextView) findViewById(R.id.screen_pace_tv);
		screen_close_line = (ImageView) findViewById(R.id.screen_close_line);
		screen_speed_unit_tv = (TextView)findViewById(R.id.screen_speed_unit_tv);
		screen_distance_unit_tv = (TextView)findViewById(R.id.screen_distance_unit_tv);
		screen_close_line.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The launching intent must carry extras, because getExtras() returns null when there are
		// none and these calls dereference it directly.
		screen_time_tv.setText(getIntent().getExtras().getString("screenTime"));
		screen_distance_tv.setText(getIntent().getExtras().getString("screenDistance"));
		// isEnglish selects mile units for speed and distance; otherwise kilometre units are
		// shown.
		if(getIntent().getExtras().getBoolean("isEnglish")){
			screen_speed_unit_tv.setText(getResources().getString(R.string.speed)+"("+getResources().getString(R.string.record_speed_unit_mile)+")");
			screen_distance_unit_tv.setText(getResources().getString(R.string.mi));
		}else{
			screen_speed_unit_tv.setText(getResources().getString(R.string.speed) +"("+ getResources().getString(R.string.record_speed_unit_km)+")");
			screen_distance_unit_tv.setText(getResources().getString(R.string.Km_en));
		}
		// amapLocationScreen is read as a float that is 0 when absent. Values above 0 and below 20
		// keep the layout's icon, and 20 or more switch it to houtai_gps1. Anything else, such as
		// 0, a negative value or a missing extra, hides the icon and shows the sport label
		// instead.
		if( (getIntent().getExtras().getFloat("amapLocationScreen") <10) && (getIntent().getExtras().getFloat("amapLocationScreen") > 0)){
			// 图标保持不变
		}else if((getIntent().getExtras().getFloat("amapLocationScreen") >= 10) && (getIntent().getExtras().getFloat("amapLocationScreen") < 20) ) {
			// 图标保持不变
		} else if((getIntent().getExtras().getFloat("amapLocationScreen") >= 20) && (getIntent().getExtras().getFloat("amapLocationScreen") < 30)) {
			screen_gps_image.setBackground(getResources().getDrawable(R.drawable.houtai_gps1));
		} else if(getIntent().getExtras().getFloat("amapLocationScreen") >= 30) {
			screen_gps_image.setBackground(getResources().getDrawable(R.drawable.houtai_gps1));
		}else {
			screen_gps_image.setVisibility(View.INVISIBLE);
			// BaseBleService.type values 0, 1 and 2 map to running, walking and cycling; any other
			// value leaves the label as laid out.
			if(BaseBleService.type == 0){
				screen_type_tv.setText(getResources().getString(R.string.screen_running));
			}else if(BaseBleService.type == 1){
				screen_type_tv.setText(getResources().getString(R.string.screen_walking));
			}else if(BaseBleService.type == 2){
				screen_type_tv.setText(getResources().getString(R.string.screen_cycling));
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver added in onCreate, keeping each registration paired with one
		// removal.
		unRegBroadcast();
		super.onDestroy();
	}

	/** 注册广播 */
	private void regBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ScreenObserver.SCREEN_DATA);
		filter.addAction(ScreenObserver.SCREEN_FNISH);
		registerReceiver(broadcastReceiver, filter);
	}

	/** 取消广播 */
	private void unRegBroadcast() {
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Handles the two actions added in regBroadcast and writes straight into this activity's
	 * views.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ScreenObserver.SCREEN_DATA)) {

				// Each text field is updated only when its extra is present, so a broadcast may
				// carry any subset of time, distance, speed and pace.
				if(intent.getExtras().getString("screenTime") != null){
					screen_time_tv.setText(intent.getExtras().getString("screenTime"));
				}
				if(intent.getExtras().getString("screenDistance") != null){
					screen_distance_tv.setText(intent.getExtras().getString("screenDistance"));
				}
				if(intent.getExtras().getString("screenSpeed") != null){
					screen_speed_tv.setText(intent.getExtras().getString("screenSpeed"));
				}
				if(intent.getExtras().getString("screenPace") != null){
					screen_pace_tv.setText(intent.getExtras().getString("screenPace"));
				}
				float amapLocationScreen  = intent.getExtras().getFloat("amapLocationScreen");
				// Only values that are nonzero and outside the range from above 0 to below 30
				// pass, for example 35 or -1, and every inner branch then sets houtai_gps1. Values
				// from 0 up to but not including 30 leave the icon as it is.
				if(intent.getExtras().getFloat("amapLocationScreen") != 0 && !(amapLocationScreen>0 &&  amapLocationScreen < 10)
						&& !( amapLocationScreen<20&&( amapLocationScreen>=10) )
						&& !(amapLocationScreen >= 20 && amapLocationScreen< 30)){

					if(amapLocationScreen>=30&&amapLocationScreen < 50){
						screen_gps_image.setBackground(getResources().getDrawable(R.drawable.houtai_gps1));
					}else if(amapLocationScreen == 0){
						screen_gps_image.setBackground(getResources().getDrawable(R.drawable.houtai_gps1));
					}else{
						screen_gps_image.setBackground(getResources().getDrawable(R.drawable.houtai_gps1));
					}

				}
				
			}

			if (intent.getAction().equals(ScreenObserver.SCREEN_FNISH)) {
				// Closes the screen the same way a double tap does: a non-secure keyguard is
				// dismissed before finishing.
				KeyguardManager mKeyguardManager = (KeyguardManager) ScreenObserverActivity.this.getSystemService(Context.KEYGUARD_SERVICE);
				if (!mKeyguardManager.isKeyguardSecure()) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				}
				finish();
			}
		}
	};
}
