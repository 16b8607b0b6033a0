package com.base;

import android.app.Application;

import com.jalmebex.api.bridge.BridgesFatory;
import com.jalmebex.api.httpapi.OkHttpManager;

/**
 * The application. Its instance is the Context that screens, tasks and utilities reach without one of their own.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	public static BaseApplication getInstance() {
		return instance;
	}

	public static BaseApplication getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// FsCompetitionDataRequest takes its HTTP client from this bridge.
		BridgesFatory.registerBridge("com.fitshow.lib.HTTP", new OkHttpManager());
	}
}
