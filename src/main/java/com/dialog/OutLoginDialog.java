/*
 * Confirms a logout. On confirm it clears the login state held in Utility and sets GUIDE_SPORT
 * back to true. It then overwrites every stored profile field in the local_login preferences and
 * broadcasts an outLogin intent. Finally it finishes the hosting activity and opens LoginActivity.
 * Cancel only closes the dialog.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.me.activity.LoginActivity;
import com.sunny.R;
import com.utils.Utility;

public class OutLoginDialog extends Dialog implements View.OnClickListener {

	private Button confirmBtn;
	private Button cancelBtn;

	Activity mActivity;
	Context context;
	int layoutRes;
	public OutLoginDialog(Context context) {
		super(context);
		this.context = context;
		mActivity = (Activity) context;
	}
	public OutLoginDialog(Context context, int layoutRes) {
		super(context);
		this.context = context;
		this.layoutRes = layoutRes;
		mActivity = (Activity) context;
	}
	public OutLoginDialog(Context context, int theme, int resLayout) {
		super(context, theme);
		this.context = context;
		this.layoutRes = resLayout;
		mActivity = (Activity) context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.outLogin_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.outLogin_cancel_btn);
		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);
		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outLogin_cancel_btn:
			this.dismiss();
			break;
		case R.id.outLogin_confirm_btn:
			// The in-memory login flag and the PERSON object are cleared as well as the stored
			// copies, so code that reads either source sees a logged-out state.
			Utility.isLogin = false;
			SharedPreferences sp1 = context.getSharedPreferences("GUIDE", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp1.edit();
			editor.putBoolean("GUIDE_SPORT", true);
			editor.commit();

			Utility.PERSON = null;
			// restart_login is set to 0 in memory, and the same value is written as
			// restart_login_local below, so the stored and in-memory values agree.
			Utility.restart_login = 0;
			SharedPreferences sp = context.getSharedPreferences("local_login", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("restart_login_local", Utility.restart_login);
			// Profile fields are overwritten with empty strings rather than removed, so later
			// getString calls return the empty value and not the caller's default.
			edit.putString("uid_local", "");
			edit.putString("username_local", "");
			edit.putString("password_local", "");
			edit.putString("nickname_local", "");
			edit.putString("state_local", "");
			edit.putString("province_local", "");
			edit.putString("city_local", "");
			edit.putString("country_local", "");
			edit.putString("birthday_local", "");
			edit.putString("gender_local", "");
			edit.putString("height_local", "");
			edit.putString("weight_local", "");
			edit.putString("interest_local", "");
			edit.putString("settings_local", "");
			edit.putString("level_local", "");
			edit.putString("times_local", "");
			edit.putString("distance_local", "");
			edit.putString("runtime_local", "");
			edit.putString("calories_local", "");
			edit.putString("count_local", "");
			edit.putString("image_local", "");
			edit.putString("cover_local", "");
			edit.putString("summary_local", "");
			edit.putString("signature_local", "");
			edit.putString("timestamp_local", "");
			edit.putString("regdate_local", "");
			edit.putString("photo_local", "");
			edit.putString("email_local", "");
			// commit writes synchronously, so the cleared values are already on disk before the
			// outLogin broadcast reaches any receiver.
			edit.commit();
			// This is an implicit broadcast with the action outLogin; any receiver registered for
			// that action gets it.
			Intent mIntent = new Intent("outLogin");
			context.sendBroadcast(mIntent);
			((Activity) context).finish();
			
			// finish only schedules the activity's close, so starting LoginActivity from the same
			// context afterwards still works.
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
