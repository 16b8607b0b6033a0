/*
 * Shows a list of plans fetched from the network and opens the level screen for the plan the user
 * picks. onCreate works out a language code from the saved "language_setting" preference or the
 * device locale. It then shows a modal progress dialog and starts ChoosePlanAsyncTask with that
 * code and a Handler. The Handler closes the dialog and, depending on the message code, fills the
 * list, shows the empty-state layout or shows a timeout toast. A tapped plan's id goes to
 * LevelPlanActivity with request code 1, and a matching result makes this screen return 1000 and
 * finish.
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
import com.dorlaria.adapter.ChoosePlanAdapter;
import com.dorlaria.asynctask.ChoosePlanAsyncTask;
import com.dorlaria.bean.ChoosePlanBean;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.NetConnect;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChoosePlanActivity extends Activity implements View.OnClickListener {
	private LinearLayout back_but;
	private ListView mListView;
	private ChoosePlanAdapter mChoosePlanAdapter;
	/**
	 * Replaced wholesale by the list carried in a 1004 message; item clicks index into it, so it
	 * must stay the same list the adapter was built from.
	 */
	private List<ChoosePlanBean> ChoosePlanBeans = new ArrayList<ChoosePlanBean>();
	private NetConnect netConnect;
	private String locale_language = null;
	private String country_locale_language;
	private Locale locale;
	private String language = null;
	private CustomProgressDialog progressDialog = null;
	private Handler handler;
	private SharedPreferences sharedPreferences = null;
	private LinearLayout plan_no_level_linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_plan);
		DisplayUtil.initSystemBar(this);
		ActivityStackControlUtil.add(this);
		back_but = (LinearLayout) findViewById(R.id.back_btn);
		back_but.setOnClickListener(this);
		netConnect = new NetConnect(BaseApplication.getInstance());
		sharedPreferences = getSharedPreferences(
				"language_setting", Activity.MODE_PRIVATE);
		// "default" means no explicit choice was saved, so the device locale picks the request
		// language below.
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		// Lower-cased so the country can be compared with "cn" below.
		country_locale_language = locale.getCountry().toLowerCase();
		
		
		progressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so the user cannot close it while the request runs; only the Handler
		// closes it.
		progressDialog.setCancelable(false);
		plan_no_level_linear = (LinearLayout) findViewById(R.id.plan_no_level_linear);
		plan_no_level_linear.setVisibility(View.GONE);
		mListView = (ListView) findViewById(R.id.choose_plan_listview);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Runs before the code check, so the dialog is closed for every message, including
				// codes not handled below.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
				if (msg.what == NetConnect.HTTPERR) {
					ToastUtils
							.show(ChoosePlanActivity.this,
									getResources()
											.getString(
													R.string.Network_connection_timeout));
				} else if (msg.what == 1004) {
					// msg.obj is cast without a check; the new list also replaces the field so
					// later clicks resolve against the beans shown.
					ChoosePlanBeans = (List<ChoosePlanBean>) msg.obj;
					Log.i("iiiiiChoosePlanBeans", ChoosePlanBeans.toString());
					plan_no_level_linear.setVisibility(View.GONE);
					 mListView.setVisibility(View.VISIBLE);
					mChoosePlanAdapter = new ChoosePlanAdapter(
							ChoosePlanActivity.this, ChoosePlanBeans);
					mListView.setAdapter(mChoosePlanAdapter);
				}else if (msg.what == 1001) {
					plan_no_level_linear.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

			}
		};
		// The request is made only when the network is both open and available; otherwise the
		// no-network dialog appears and the list stays empty.
		if (netConnect.isNetOpen() && netConnect.isNetAvailable()) {
			progressDialog.show();
			
			// Mapping example: with the default preference, locale zh_CN sends "cn", zh_TW or
			// zh_HK sends "tw" and en_US sends "en". A saved "zh_rCn" or "zh_rTW" becomes "cn" or
			// "tw", and any other saved value is sent unchanged.
			if (language.equals("default")) {
				if (locale_language.equals("zh")) {
					if (country_locale_language.equals("cn")) {
						new ChoosePlanAsyncTask(this, netConnect,
								progressDialog, handler, "cn").execute();
					} else {
						new ChoosePlanAsyncTask(this, netConnect,
								progressDialog, handler, "tw").execute();
					}
				} else {
					new ChoosePlanAsyncTask(this, netConnect, progressDialog,
							handler, locale_language).execute();
				}
			}else{
				if(language.equals("zh_rCn")){
					
					new ChoosePlanAsyncTask(this, netConnect,
							progressDialog, handler, "cn").execute();
				
				}else if(language.equals("zh_rTW")){
					
					new ChoosePlanAsyncTask(this, netConnect,
							progressDialog, handler, "tw").execute();
					
					
				}else{
					
					new ChoosePlanAsyncTask(this, netConnect,
							progressDialog, handler, language).execute();
				}
			}
		} else {
			DialogUtil.NoNetDaiog(ChoosePlanActivity.this);
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int which, long paramLong) {
				Intent intent = new Intent(ChoosePlanActivity.this,
						LevelPlanActivity.class);
				Bundle bundle = new Bundle();
				// The click position indexes the bean list directly because the adapter was built
				// from that same list.
				bundle.putString("choose_plan_id", ChoosePlanBeans.get(which).getId());
				intent.putExtras(bundle);
				// Request code 1 is the one checked in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1 comes from LevelPlanActivity after its own child finished; returning 1000 lets
		// this screen's caller close the chain as well.
		if(requestCode == 1 && resultCode == 1){
			ChoosePlanActivity.this.setResult(1000, new Intent());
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
