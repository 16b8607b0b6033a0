/*
 * Lists the levels of one plan, fetched from the network, and opens the start-time screen for the
 * chosen level. onCreate reads the plan id passed by ChoosePlanActivity and resolves a language
 * code the same way that screen does. It then starts LevelPlanAsyncTask with the plan id, that
 * code and a Handler behind a modal progress dialog. The Handler closes the dialog and, by message
 * code, fills the list, shows the empty-state layout or shows a timeout toast. A tapped level
 * opens StartTimePlanActivity with request code 2, and a matching result makes this screen return
 * 1 to its caller and finish.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.base.BaseApplication;
import com.dialog.CustomProgressDialog;
import com.dorlaria.adapter.LevelPlanAdapter;
import com.dorlaria.asynctask.LevelPlanAsyncTask;
import com.dorlaria.bean.LevelPlanBean;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.NetConnect;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LevelPlanActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_but;
	private ListView mListView;
	private LevelPlanAdapter mLevelPlanAdapter;
	/**
	 * Replaced by the list in a 1004 message; click positions index into it.
	 */
	private List<LevelPlanBean> levelPlanBeans = new ArrayList<LevelPlanBean>();
	private NetConnect netConnect;
	private String locale_language = null;
	private String country_locale_language;
	private Locale locale;
	private String language = null;
	private CustomProgressDialog progressDialog = null;
	private Handler handler;

	/**
	 * Plan id from the caller; it is sent with the request and forwarded to the next screen.
	 */
	private String pid = null;

	private LinearLayout plan_no_level_linear;

	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_plan);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		back_but = (LinearLayout) findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);

		// Extra put by ChoosePlanActivity. Without it onCreate returns before any request or list
		// setup, leaving only the layout and a working back button.
		pid = getIntent().getExtras().getString("choose_plan_id");
		if (pid == null) {
			return;
		}

		netConnect = new NetConnect(BaseApplication.getInstance());

		sharedPreferences = getSharedPreferences(
				"language_setting", Activity.MODE_PRIVATE);
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		country_locale_language = locale.getCountry().toLowerCase();
		progressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so only the Handler closes it.
		progressDialog.setCancelable(false);
		mListView = (ListView) findViewById(R.id.choose_plan_listview);
		mListView.setVisibility(View.VISIBLE);

		plan_no_level_linear = (LinearLayout) findViewById(R.id.plan_no_level_linear);
		plan_no_level_linear.setVisibility(View.GONE);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Closes the dialog for every message before the code is examined.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
				if (msg.what == NetConnect.HTTPERR) {
					ToastUtils.show(LevelPlanActivity.this, getResources()
							.getString(R.string.Network_connection_timeout));
				} else if (msg.what == 1004) {
					// Unchecked cast; the field is replaced so that item clicks match the
					// adapter's rows.
					levelPlanBeans = (List<LevelPlanBean>) msg.obj;
					Log.i("iiiiiChoosePlanBeans", levelPlanBeans.toString());

					plan_no_level_linear.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mLevelPlanAdapter = new LevelPlanAdapter(
							LevelPlanActivity.this, levelPlanBeans);
					mListView.setAdapter(mLevelPlanAdapter);
				} else if (msg.what == 1000) {
					Log.i("iiiii", "没有计划等级");

					plan_no_level_linear.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

			}
		};
		// Same mapping as the plan screen: default preference with locale zh_CN sends "cn", other
		// zh countries send "tw", and other languages send the locale's language. A saved "zh_rCn"
		// or "zh_rTW" becomes "cn" or "tw", and any other saved value is sent as is.
		if (netConnect.isNetOpen() && netConnect.isNetAvailable()) {
			progressDialog.show();
			if (language.equals("default")) {
				if (locale_language.equals("zh")) {
					if (country_locale_language.equals("cn")) {
						new LevelPlanAsyncTask(this, netConnect, progressDialog,
								handler, pid, "cn").execute();
					} else {
						new LevelPlanAsyncTask(this, netConnect, progressDialog,
								handler, pid, "tw").execute();
					}
				} else {
					new LevelPlanAsyncTask(this, netConnect, progressDialog,
							handler, pid, locale_language).execute();
				}
			} else {
				if (language.equals("zh_rCn")) {
					new LevelPlanAsyncTask(this, netConnect, progressDialog,
							handler, pid, "cn").execute();

				} else if (language.equals("zh_rTW")) {

					new LevelPlanAsyncTask(this, netConnect, progressDialog,
							handler, pid, "tw").execute();

				} else {

					new LevelPlanAsyncTask(this, netConnect, progressDialog,
							handler, pid, language).execute();
				}
			}
		} else {
			// No request is made offline, so the list stays empty behind the dialog.
			DialogUtil.NoNetDaiog(LevelPlanActivity.this);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int which, long paramLong) {
				Intent intent = new Intent(LevelPlanActivity.this,
						StartTimePlanActivity.class);
				Bundle bundle = new Bundle();
				// Both the level id and the plan id are passed, so the next screen knows the plan
				// as well as the level.
				bundle.putString("choose_level_plan_id", levelPlanBeans.get(which).getId());
				bundle.putString("choose_plan_id", pid);
				
				intent.putExtras(bundle);
				// Request code 2 is the one checked in onActivityResult.
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When StartTimePlanActivity returns 2, this screen returns 1. ChoosePlanActivity matches
		// that, returns 1000 and finishes too.
		if (requestCode == 2 && resultCode == 2) {
			LevelPlanActivity.this.setResult(1, new Intent());
			finish();
		}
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
