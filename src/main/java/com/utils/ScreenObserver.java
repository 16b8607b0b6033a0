/*
 * requestScreenStateUpdate stores the listener and registers one receiver for screen on, screen
 * off and user present; stopScreenStateUpdate unregisters it through the same context.
 * Unregistering without a matching registration throws IllegalArgumentException, so the two calls
 * have to be paired. isScreenLocked asks the keyguard directly and needs no registration.
 */
package com.utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports screen on, screen off and unlock to a listener while registered. SCREEN_DATA and
 * SCREEN_FNISH are the app's own broadcasts between the run screen and its lock-screen view.
 */
public class ScreenObserver {
	public static String SCREEN_DATA = "com.sunny.action.SCREEN_DATA";
	public static String SCREEN_FNISH = "com.sunny.action.SCREEN_FNISH";

	private Context mContext;
	private ScreenStateListener mListener;
	/**
	 * Runs on the main thread; the listener is always set before the receiver is registered, since
	 * requestScreenStateUpdate assigns it first.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				mListener.onScreenOff();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				mListener.onUserPresent();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	public void requestScreenStateUpdate(ScreenStateListener listener) {
		mListener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		mContext.registerReceiver(mReceiver, filter);
	}

	public void stopScreenStateUpdate() {
		mContext.unregisterReceiver(mReceiver);
	}

	public static boolean isScreenLocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return km.isKeyguardLocked();
	}

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();

		void onUserPresent();
	}
}
