/*
 * Builds the side menu from layout_menu and routes each entry to an activity, sending users who
 * are not logged in (Utility.isLogin false) to LoginActivity for most entries. onCreateView calls
 * findViews, which must run before onResume and onClick because it creates the views, database
 * helpers, progress dialog, saved language and handler they use. The training-plan entry shows the
 * dialog and starts IsTraningAsyncTask with a language code. Its result comes back as a Message to
 * the handler, which closes the dialog and then opens a plan screen or shows a timeout toast.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.custom.CircularImageView;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.me.activity.LoginActivity;
import com.me.activity.SettingsActivity;
import com.me.activity.UserDetailInfoActivity;
import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.DetailPlanActivity;
import com.dorlaria.asynctask.IsTraningAsyncTask;
import com.dorlaria.bean.TraningListBean;
import com.telrovik.RecordActivity;
import com.dravitro.HRMActivity;
import com.sunny.R;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;

import java.util.Locale;

public class LeftFragment extends Fragment implements View.OnClickListener {

	private LinearLayout mMainSetting, mMainHr, mMainRecords,
			me_Training_plan;
	private NetConnect mConnect = null;
	private CustomProgressDialog progressDialog = null;
	private SharedPreferences sharedPreferences = null;
	/**
	 * language holds the stored language_setting value or "default". The locale fields are read
	 * once each time the view is created, so a device locale change takes effect only when the
	 * view is rebuilt.
	 */
	private String language, locale_language, country_locale_language;
	private TextView mUsername, Click_Edit;
	private CircularImageView mUserPhoto;
	private ImageView user_gender;
	private Locale locale;
	/**
	 * Receives IsTraningAsyncTask results. The no-argument constructor binds it to the thread
	 * running findViews, which is the main thread here.
	 */
	private Handler handler;

	private PlanDetailInfo_db mPlanDetailInfo_db;
	private PlanDetailList_db mPlanDetailList_db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.layout_menu, null);
		findViews(v);
		return v;
	}

	/**
	 * Called from onCreateView; everything it sets up belongs to this view instance.
	 */
	public void findViews(View myView) {
		mConnect = new NetConnect(BaseApplication.getInstance());
		mPlanDetailInfo_db = new PlanDetailInfo_db(getActivity());
		mPlanDetailList_db = new PlanDetailList_db(getActivity());
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		progressDialog.setCancelable(true);
		sharedPreferences = getActivity().getSharedPreferences(
				"language_setting", Activity.MODE_PRIVATE);
		language = sharedPreferences.getString("language", "default");
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		// Lowercased so that a country such as "CN" matches the "cn" check in onClick.
		country_locale_language = locale.getCountry().toLowerCase();

		mMainRecords = (LinearLayout) myView.findViewById(R.id.main_myrecords);
		mMainRecords.setOnClickListener(this);
		me_Training_plan = (LinearLayout) myView
				.findViewById(R.id.me_Training_plan);
		me_Training_plan.setOnClickListener(this);
		mMainHr = (LinearLayout) myView.findViewById(R.id.main_hr);
		mMainHr.setOnClickListener(this);
		mMainSetting = (LinearLayout) myView.findViewById(R.id.main_setting);
		mMainSetting.setOnClickListener(this);

		Click_Edit = (TextView) myView.findViewById(R.id.Click_Edit);
		Click_Edit.setOnClickListener(this);
		mUserPhoto = (CircularImageView) myView
				.findViewById(R.id.circularImageView1);
		mUserPhoto.setBorderWith(5);
		mUserPhoto.setBorderOutsideColor(Color.rgb(160, 160, 160));
		mUserPhoto.setOnClickListener(this);
		mUsername = (TextView) myView.findViewById(R.id.uesr_name);
		mUsername.setOnClickListener(this);
		user_gender = (ImageView) myView.findViewById(R.id.user_gender);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message first closes the dialog that was shown before the task started.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
				// 10000 means a network timeout. 1001 and 1003 open plan screens only if the user
				// is still logged in when the message arrives.
				if (msg.what == 10000) {
					Toast.makeText(getActivity(),
							getResources().getString(R.string.Network_connection_timeout),
							Toast.LENGTH_SHORT).show();
				} else if (msg.what == 1001) {
					if ((Utility.isLogin)) {
						Intent intent = new Intent(getActivity(),
								ChoosePlanActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				} else if (msg.what == 1003) {
					if ((Utility.isLogin)) {
						// For 1003, msg.obj must be a TraningListBean; its id is passed to
						// DetailPlanActivity as plan_pid.
						TraningListBean temp = (TraningListBean) msg.obj;
						Intent intent = new Intent(getActivity(),
								DetailPlanActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("plan_pid", temp.getId());
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);
					}
				}
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();
		// When the user is logged out nothing is updated, so the views keep their layout defaults
		// or earlier values.
		if ((Utility.isLogin)) {
			mUserPhoto.setImageBitmap(GetPerson.getInstance()
					.getPerson(getActivity()).getPhoto_bitmap());
			mUsername.setText(GetPerson.getInstance().getPerson(getActivity())
					.getNickname());
			// Gender "0" shows the male icon; any other value shows the female one.
			if(GetPerson.getInstance().getPerson(getActivity()).getGender().equals("0")){
				user_gender.setImageResource(R.drawable.male);
			}else{
				user_gender.setImageResource(R.drawable.female);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// The edit link, the avatar and the user name all behave the same way.
		case R.id.Click_Edit:
			if (Utility.isLogin) {
				startActivity(new Intent(getActivity(),
						UserDetailInfoActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.circularImageView1:
			if (Utility.isLogin) {
				startActivity(new Intent(getActivity(),
						UserDetailInfoActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		// HRMActivity opens without a login check, as does SettingsActivity below.
		case R.id.main_hr:
			startActivity(new Intent(getActivity(), HRMActivity.class));
			break;
		case R.id.main_myrecords:
			if (Utility.isLogin) {
				startActivity(new Intent(getActivity(), RecordActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
			break;
		case R.id.me_Training_plan: {
			if (Utility.isLogin) {
				// The handler closes this dialog when a message arrives.
				progressDialog.show();
				// With the default setting, the language code is chosen like this: a zh device
				// locale gives "cn" for country CN and "tw" for any other country (zh-HK gives
				// "tw"), and an fr locale gives "fr".
				if (language.equals("default")) {
					if (locale_language.equals("zh")) {
						if (country_locale_language.equals("cn"))
							new IsTraningAsyncTask(getActivity(), mConnect,
									progressDialog, handler, mPlanDetailInfo_db,
									mPlanDetailList_db, "cn").execute();
						else
							new IsTraningAsyncTask(getActivity(), mConnect,
									progressDialog, handler, mPlanDetailInfo_db,
									mPlanDetailList_db, "tw").execute();
					} else
						new IsTraningAsyncTask(getActivity(), mConnect,
								progressDialog, handler, mPlanDetailInfo_db,
								mPlanDetailList_db, locale_language).execute();
				} else {
					// A stored setting maps "zh_rCn" to "cn" and "zh_rTW" to "tw"; any other
					// value, such as "en", is passed as is. These checks are case-sensitive.
					if (language.equals("zh_rCn"))
						new IsTraningAsyncTask(getActivity(), mConnect,
								progressDialog, handler, mPlanDetailInfo_db,
								mPlanDetailList_db, "cn").execute();
					else if (language.equals("zh_rTW"))
						new IsTraningAsyncTask(getActivity(), mConnect,
								progressDialog, handler, mPlanDetailInfo_db,
								mPlanDetailList_db, "tw").execute();
					else
						new IsTraningAsyncTask(getActivity(), mConnect,
								progressDialog, handler, mPlanDetailInfo_db,
								mPlanDetailList_db, language).execute();
				}
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
			break;
		case R.id.main_setting: {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		}
			break;
		case R.id.uesr_name: {   // 个人信息
			if (Utility.isLogin) {
				startActivity(new Intent(getActivity(),
						UserDetailInfoActivity.class));
			} else {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			}
		}
			break;
		default:
			break;
		}
	}
}
