/*
 * Runs a password-reset screen in two network steps: the user requests a verification code for an
 * email, then enters that code with a new password. Clicking send validates the email and runs
 * senCodeAsyncTask; a successful reply stores the returned data in validation_code and starts
 * timeCountUtil. Clicking the change button validates the code field, password and email, compares
 * the typed code with validation_code locally, and only on a match runs changePasswordAsyncTask. A
 * successful change writes the credentials to the "local_login" preferences and finishes the
 * activity, and one shared non-cancelable progress dialog brackets every request.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.dialog.CustomProgressDialog;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;
import com.utils.NetConnect;
import com.utils.RegularExpressionsUtil;
import com.utils.TimeCountUtil;
import com.utils.Utility;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick tells the back, send and change views apart by
 * reference.
 */
public class ForgotPasswordActivity extends Activity implements View.OnClickListener {

	private EditText account_et, password_et, code_et;
	private LinearLayout back_btn;
	private TextView sendCode_tv, changePassword_tv;
	private TimeCountUtil timeCountUtil;
	/**
	 * Holds the data from the last successful send and stays null until then, so a change attempt
	 * before any send fails the comparison in onClick.
	 */
	private String validation_code = null;

	/**
	 * The "local_login" preferences; the editor below is created once and used by
	 * changePasswordAsyncTask to save the new credentials.
	 */
	private SharedPreferences loginSharedPreferences = null;
	private CustomProgressDialog progressDialog = null;
	private String emails_or_phone = null;

	private NetConnect mConnect;
	/**
	 * language is the saved app choice or "default"; the other two are the device locale's
	 * language and lower-cased country, combined in senCodeAsyncTask to pick the "l" parameter.
	 */
	private String language, locale_language, country_locale_language;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences.Editor editor;
	private Locale locale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.initSystemBar(this);
		setContentView(R.layout.activity_forgotpassword);
		ActivityStackControlUtil.add(this);
		// Must follow setContentView so the view lookups inside find the inflated layout.
		findViewById();
	}

	/**
	 * Besides the view lookups, this creates the network helper, reads preferences and locale,
	 * builds the dialog and wires every listener.
	 */
	private void findViewById() {
		mConnect = new NetConnect(BaseApplication.getInstance());
		loginSharedPreferences = getSharedPreferences("local_login",
				Context.MODE_PRIVATE);
		editor = loginSharedPreferences.edit();

		sharedPreferences = getSharedPreferences("language_setting",
				Context.MODE_PRIVATE);
		language = sharedPreferences.getString("language", "default");

		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
		country_locale_language = locale.getCountry().toLowerCase();

		progressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so every request path below closes it itself.
		progressDialog.setCancelable(false);

		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		account_et = (EditText) findViewById(R.id.forgotpassword_emails);
		password_et = (EditText) findViewById(R.id.forgotpassword_password);
		code_et = (EditText) findViewById(R.id.forgotpassword_validation_code);
		sendCode_tv = (TextView) findViewById(R.id.forgotpassword_send);
		// The send view is handed to the countdown helper with 60000 and 1000; it is started only
		// after a successful send reply.
		timeCountUtil = new TimeCountUtil(this, 60000, 1000, sendCode_tv);
		sendCode_tv.setOnClickListener(this);
		changePassword_tv = (TextView) findViewById(R.id.forgotpassword_Change_the_password);

		account_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Only changes the button's background, based on all three fields being non-empty; the
			// click handler still runs its own validation. This field's text is tested untrimmed
			// while the other two are trimmed, so an account of only spaces counts as filled here.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null
						&& !s.toString().equals("")
						&& password_et.getText().toString().trim() != null
						&& !password_et.getText().toString().trim().equals("")
						&& code_et.getText().toString().trim() != null
						&& !code_et.getText().toString().trim().equals("")) {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_select));
				} else {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		// Same rule as the account watcher, with this field being the untrimmed one; the code
		// watcher below follows the same pattern.
		password_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null
						&& !s.toString().equals("")
						&& account_et.getText().toString().trim() != null
						&& !account_et.getText().toString().trim().equals("")
						&& code_et.getText().toString().trim() != null
						&& !code_et.getText().toString().trim().equals("")) {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_select));
				} else {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		code_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString() != null
						&& !s.toString().equals("")
						&& password_et.getText().toString().trim() != null
						&& !password_et.getText().toString().trim().equals("")
						&& account_et.getText().toString().trim() != null
						&& !account_et.getText().toString().trim().equals("")) {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_select));
				} else {
					changePassword_tv
							.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		changePassword_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matching is by reference, so these fields must be the same objects the listeners were
		// registered on.
		if (v == back_btn) {
			this.finish();

		} else if (v == sendCode_tv) {
			emails_or_phone = account_et.getText().toString();
			// The network check comes before the empty test, so with no network the network
			// message shows even for an empty field.
			if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
				if (emails_or_phone.equals("")) {
					Toast.makeText(ForgotPasswordActivity.this,
							R.string.all_info, Toast.LENGTH_LONG).show();
					return;
				}
				// Only an email format is accepted here; the dialog shown before execute is closed
				// in the task's onPostExecute.
				if (RegularExpressionsUtil.checkEmail(emails_or_phone)) {
					progressDialog.show();
					new senCodeAsyncTask().execute();
				} else {
					Toast.makeText(ForgotPasswordActivity.this,
							R.string.username_format, Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(ForgotPasswordActivity.this,
						R.string.network_close, Toast.LENGTH_LONG).show();
				return;
			}

		} else if (v == changePassword_tv) {
			// && short-circuits left to right: an empty code runs neither validator, and a failing
			// password stops before checkEmailText, so at most one message appears.
			if (code_et.getText().toString().trim() != null
					&& !code_et.getText().toString().trim().equals("")
					&& checkPasswordText() && checkEmailText()) {
				progressDialog.show();
				// The typed, trimmed code is compared locally with validation_code; only a match
				// reaches the server. Example: send stored "4821", the user types " 4821 ",
				// trimming gives "4821", so the change task runs.
				if (code_et.getText().toString().trim().equals(validation_code)) {
					new changePasswordAsyncTask().execute();
				} else {
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog.dismiss();
					}
					Toast.makeText(
							ForgotPasswordActivity.this,
							getResources().getString(
									R.string.Verification_code_error),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the add in onCreate.
		ActivityStackControlUtil.remove(this);
	}

	protected void onResume() {
		super.onResume();

	};

	protected void onPause() {
		super.onPause();
	};

	/**
	 * Requests a code for the trimmed email with a language tag, then reads "code", "data" and
	 * "ret" from the JSON reply on the UI thread.
	 */
	class senCodeAsyncTask extends AsyncTask<Void, Void, String> {
		JSONObject jsonObject = null;
		String code = null;
		String data = null;
		String ret = null;

		@Override
		protected String doInBackground(Void... params) {
			String username = null;
			username = account_et.getText().toString().trim();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("email", username);
			// Explicit choices map directly; "default" derives the tag from the device. Example:
			// device zh_TW gives "zh" and "tw", so "l" is "tw"; device en_US gives "l" = "en"; any
			// other saved value is sent as is.
			if (language.equals("zh_rCn")) {
				map.put("l", "cn");
			} else if (language.equals("zh_rTW")) {
				map.put("l", "tw");
			} else if (language.equals("default")) {
				if (locale_language.equals("zh")) {
					if (country_locale_language.equals("cn")) {
						map.put("l", "cn");
					} else {
						map.put("l", "tw");
					}
				} else {
					map.put("l", locale_language);
				}
			} else {
				map.put("l", language);
			}
			// A null result is treated by onPostExecute as no response.
			return mConnect.sendHttp2(Utility.emailUrl, map);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				try {
					jsonObject = new JSONObject(s);
					if (jsonObject.has("code")) {
						code = jsonObject.getString("code");
					}
					if (jsonObject.has("data")) {
						data = jsonObject.getString("data");
					}
					if (jsonObject.has("ret")) {
						ret = jsonObject.getString("ret");
					}
					// ret and code are checked independently, so a reply carrying both keys runs
					// both chains. A "0" counts as success only when data is present; data becomes
					// the code compared in onClick.
					if (ret != null && ret.equals("0") && data != null) {
						timeCountUtil.start();
						validation_code = data;
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.send_successful),
								Toast.LENGTH_LONG).show();
					} else if (ret != null && ret.equals("1")) {
						// ret "1" and "2" show the same address message; any other ret value shows
						// nothing from this chain.
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.Enter_email_address_is_wrong),
								Toast.LENGTH_LONG).show();
					} else if (ret != null && ret.equals("2")) {
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.Enter_email_address_is_wrong),
								Toast.LENGTH_LONG).show();
					}
					if (code != null && code.equals("0") && data != null) {
						timeCountUtil.start();
						validation_code = data;
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.send_successful),
								Toast.LENGTH_LONG).show();
					} else if (code != null && code.equals("1")) {
						// code "1" means the user is not found; "2" and "3" both show the format
						// message.
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.user_does_not_exist),
								Toast.LENGTH_LONG).show();
					} else if (code != null && code.equals("2")) {
						Toast.makeText(ForgotPasswordActivity.this,
								getResources().getString(R.string.username_format),
								Toast.LENGTH_LONG).show();
					} else if (code != null && code.equals("3")) {
						Toast.makeText(ForgotPasswordActivity.this,
								getResources().getString(R.string.username_format),
								Toast.LENGTH_LONG).show();
					}
					// Runs after every parsed reply, matched or not, so the dialog closes on all
					// successful parses.
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					// Malformed JSON lands here; the dialog still closes and validation_code keeps
					// its earlier value.
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog.dismiss();
					}
				}
			} else if (progressDialog.isShowing()) {
				// no response: the non-cancelable dialog must not stay open
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Requires network, then focuses the account field and checks it untrimmed for emptiness and
	 * email format; each failure shows its own message and returns false.
	 */
	public boolean checkEmailText() {
		if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
			account_et.requestFocus();
			String email = account_et.getText().toString();
			if (email.equals("")) {
				Toast.makeText(ForgotPasswordActivity.this, R.string.all_info,
						Toast.LENGTH_LONG).show();
				return false;
			} else {
				boolean check = RegularExpressionsUtil.checkEmail(email);
				if (!check) {
					Toast.makeText(ForgotPasswordActivity.this,
							R.string.username_format, Toast.LENGTH_LONG).show();
					return false;
				} else {
					return true;
				}
			}
		} else {
			Toast.makeText(ForgotPasswordActivity.this, R.string.network_close,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Requires network and a non-empty trimmed password within the length range below, with a
	 * message for each failure.
	 */
	public boolean checkPasswordText() {
		if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
			String password = password_et.getText().toString().trim();
			if (password.equals("")) {
				Toast.makeText(ForgotPasswordActivity.this, R.string.all_info,
						Toast.LENGTH_LONG).show();
				return false;
			}
			int password_length = password.length();
			// Accepts 6 to 15 trimmed characters: "abcde" (5) fails, "abcdef" (6) passes, and a
			// 16-character entry fails.
			if (password_length > 5 && password_length < 16) {
				return true;
			} else {
				Toast.makeText(ForgotPasswordActivity.this,
						R.string.password_small_large, Toast.LENGTH_LONG)
						.show();
				return false;
			}
		} else {
			Toast.makeText(ForgotPasswordActivity.this, R.string.network_close,
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * code and ret start at 5, so a reply lacking either key matches none of the branches below
	 * for that key.
	 */
	class changePasswordAsyncTask extends AsyncTask<Void, Void, String> {
		JSONObject jsonObject = null;
		int code = 5;
		int ret = 5;
		String password = null, username = null;

		@Override
		protected String doInBackground(Void... param) {
			// Kept in fields so onPostExecute saves exactly the values that were sent.
			username = account_et.getText().toString().trim();
			password = password_et.getText().toString().trim();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("email", username);
			map.put("password", password);
			return mConnect.sendHttp2(Utility.mobile_change_the_password_url,
					map);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if (s != null) {
				try {
					Log.i("iiiiiiEEmail", s);
					jsonObject = new JSONObject(s);
					if (jsonObject.has("code")) {
						code = jsonObject.getInt("code");
					}
					if (jsonObject.has("ret")) {
						ret = jsonObject.getInt("ret");
					}
					// ret 0 saves password_local, username_local and uid "0", commits, closes the
					// dialog and finishes; the code 0 branch below writes a different key set.
					if (ret == 0) {
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.Change_successfully),
								Toast.LENGTH_LONG).show();
						editor.putString("password_local", password);
						editor.putString("username_local", username);
						editor.putString("uid", "0");
						editor.commit();
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
							progressDialog.dismiss();
						}
						finish();
					} else if (ret == 1) {
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.Change_failure),
								Toast.LENGTH_LONG).show();
					}
					// code 0 saves password, username, username_tmp and uid "0". finish() does not
					// return early, so execution continues to the final dialog check, which then
					// finds it closed.
					if (code == 0) {
						Toast.makeText(
								ForgotPasswordActivity.this,
								getResources().getString(
										R.string.Change_successfully),
								Toast.LENGTH_LONG).show();
						editor.putString("password", password);
						editor.putString("username", username);
						editor.putString("username_tmp", username);
						editor.putString("uid", "0");
						editor.commit();
						if (progressDialog.isShowing()) {
							progressDialog.cancel();
							progressDialog.dismiss();
						}
						finish();
					} else if (code == 1) {
						Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.Change_failure),
								Toast.LENGTH_LONG).show();
					} else if (code == 2) {// 密码大小
						Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.password_small_large),
								Toast.LENGTH_LONG).show();
					} else if (code == 3) {
						Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.username_format),
								Toast.LENGTH_LONG).show();
					} else if (code == 4) {
						Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.username_format),
								Toast.LENGTH_LONG).show();
					}
					// Closes the dialog for failure codes and for replies that matched no branch.
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					// A parse failure, including a non-integer "code" or "ret", ends here and
					// leaves the activity open.
					e.printStackTrace();
					if (progressDialog.isShowing()) {
						progressDialog.cancel();
						progressDialog.dismiss();
					}
				}
			} else if (progressDialog.isShowing()) {
				// no response: the non-cancelable dialog must not stay open
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}
	}
}
