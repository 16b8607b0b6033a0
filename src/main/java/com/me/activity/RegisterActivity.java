/*
 * Runs a sign-up screen that collects an account (checked as an email address), a password of 6 to
 * 16 characters, a nickname, a gender and an optional cropped head photo. On submit, checkEditText
 * validates the input and a new RegisterAsyncTask starts, while a Timer posts TIME_OUT to
 * myHandler after eight seconds to cancel it. myHandler is the hub for results: on SUCCESS it
 * either uploads the photo through SaveImage and then sends the details, or sends the details
 * directly, and Save_Success moves on to InformationPerfectActivity. The photo arrives through
 * onActivityResult (codes 1 and 2 feed a crop request, code 3 returns the cropped bitmap), and the
 * fields gender, nickname, photoExtras and mPhotoPath carry state between these steps.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.custom.CircularImageView;
import com.custom.DrawableCenterRadioButton;
import com.dialog.CustomProgressDialog;
import com.me.asynctask.RegisterAsyncTask;
import com.me.asynctask.SaveDeailinfoAsyncTask;
import com.popup.HeadImagePopup;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.RegularExpressionsUtil;
import com.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends Activity implements View.OnClickListener {

	private LinearLayout back_btn;

	private TextView login_tv;

	private TextView register_privacy;

	private EditText register_Name_et;

	private EditText register_accounts_et;

	private EditText register_password_et;

	private RadioGroup radio_group;

	private DrawableCenterRadioButton male_rb;

	private DrawableCenterRadioButton female_rb;

	private TextView register_btn;

	/**
	 * Built in onCreate and shared by the network checks, both async tasks and the photo upload.
	 */
	private NetConnect mConnect = null;

	private CustomProgressDialog mProgressDialog = null;

	/**
	 * Only handed to RegisterAsyncTask; this class posts nothing to it.
	 */
	private Handler connectHandler = new Handler();

	/**
	 * Replaced on every submit, because a cancelled java.util.Timer cannot schedule again.
	 */
	private Timer timer;

	// 1 and 2 are Utility.Nickname_Check_Fail/_Repeat, which SaveDeailinfoAsyncTask posts here
	public static final int SUCCESS = 4;

	/**
	 * The handler takes no action when it receives this code.
	 */
	public static final int alreadyRegister = 5;
	public static final int Save_Success = 3;
	private RegisterAsyncTask registerThread;

	private static final int TIME_OUT = 0x00;
	/**
	 * Timeout in milliseconds: 8000 ms is eight seconds from submit to the TIME_OUT message.
	 */
	private static final int TIME_LIMIT = 8000;

	private CircularImageView headImage;
	private String settings;
	/**
	 * Camera output for request code 2; deleted once the crop result (code 3) comes back.
	 */
	private String temp_photo = Utility.photo_SDcare + "temp_photo.jpg";
	/**
	 * Cropped 240x240 bitmap, or null when no photo was chosen; this decides which path the
	 * SUCCESS case takes.
	 */
	private Bitmap photoExtras = null;
	/**
	 * File name only, such as "1234user.jpg", resolved under the mySunnyPhoto directory by both
	 * saveBitmap and SaveImage.
	 */
	private String mPhotoPath = null;
	/**
	 * Written in SaveImage.doInBackground and read in onPostExecute; AsyncTask makes the
	 * background write visible to the UI thread.
	 */
	private boolean isSetHeadImage = false;
	/**
	 * "0" for male and "1" for female, set together with nickname only when checkEditText passes.
	 */
	private String gender = null;
	private String nickname = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayUtil.initSystemBar(RegisterActivity.this);
		setContentView(R.layout.activity_register);
		ActivityStackControlUtil.add(this);
		mConnect = new NetConnect(BaseApplication.getInstance());
		// Must follow setContentView, since it looks up views in that layout.
		findById();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer stops a pending timeout task, and removing queued TIME_OUT messages
		// keeps the handler from acting on a destroyed activity.
		timer.cancel();
		myHandler.removeMessages(TIME_OUT);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void findById() {
		mProgressDialog = CustomProgressDialog.createDialog(this);
		// Not cancelable, so the user cannot dismiss it while a request is running.
		mProgressDialog.setCancelable(false);
		// Created here so that onDestroy and onClick always find a non-null timer.
		timer = new Timer();
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setOnClickListener(this);
		register_privacy = (TextView) findViewById(R.id.register_privacy);
		register_privacy.setOnClickListener(this);
		register_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		register_Name_et = (EditText) findViewById(R.id.register_Name_et);
		headImage = (CircularImageView) findViewById(R.id.circularImageView1);
		headImage.setOnClickListener(this);
		register_accounts_et = (EditText) findViewById(R.id.register_accounts_et);
		register_password_et = (EditText) findViewById(R.id.register_password_et);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		male_rb = (DrawableCenterRadioButton) findViewById(R.id.ridio_male);
		female_rb = (DrawableCenterRadioButton) findViewById(R.id.ridio_female);
		register_btn = (TextView) findViewById(R.id.register_btn);
		// Placeholder task; onClick builds a fresh one for each submit, because an AsyncTask can
		// execute only once.
		registerThread = new RegisterAsyncTask(this, mConnect,
				register_accounts_et, register_password_et, mProgressDialog,
				connectHandler, timer, myHandler);
		radio_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Set on any check change and never reset, so once one gender is picked
						// the flag stays true.
						isGenderCheck = true;
						// The button looks active only when account, password and nickname are all
						// non-blank and a gender has been picked. Only the background changes; the
						// button stays clickable, and checkEditText does the real validation.
						if (register_accounts_et.getText().toString().trim() != null
								&& !register_accounts_et.getText().toString()
										.trim().equals("")
								&& register_password_et.getText().toString()
										.trim() != null
								&& !register_password_et.getText().toString()
										.trim().equals("")
								&& register_Name_et.getText().toString().trim() != null
								&& !register_Name_et.getText().toString().trim()
										.equals("") && isGenderCheck == true) {
							register_btn.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_select));
						} else {
							register_btn.setBackground(getResources()
									.getDrawable(
											R.drawable.me_loginactivity_login_unselect));
						}
					}
				});
		register_Name_et.addTextChangedListener(new TextWatcher() {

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
						&& register_password_et.getText().toString().trim() != null
						&& !register_password_et.getText().toString().trim()
								.equals("")
						&& register_accounts_et.getText().toString().trim() != null
						&& !register_accounts_et.getText().toString().trim()
								.equals("") && isGenderCheck == true) {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_select));
				} else {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		register_accounts_et.addTextChangedListener(new TextWatcher() {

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
						&& register_password_et.getText().toString().trim() != null
						&& !register_password_et.getText().toString().trim()
								.equals("")
						&& register_Name_et.getText().toString().trim() != null
						&& !register_Name_et.getText().toString().trim()
								.equals("") && isGenderCheck == true) {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_select));
				} else {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		register_password_et.addTextChangedListener(new TextWatcher() {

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
						&& register_accounts_et.getText().toString().trim() != null
						&& !register_accounts_et.getText().toString().trim()
								.equals("")
						&& register_Name_et.getText().toString().trim() != null
						&& !register_Name_et.getText().toString().trim()
								.equals("") && isGenderCheck == true) {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_select));
				} else {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_unselect));
				}
			}
		});
		register_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back and the login link both just close this screen.
		if (v == back_btn) {
			this.finish();
		} else if (v == login_tv) {
			this.finish();
		} else if (v == register_btn) {
			// On success this has already shown the progress dialog and set gender and nickname.
			if (checkEditText()) {
				// The old timer may hold a timeout from an earlier attempt; cancelling it first
				// keeps two timeouts from racing.
				timer.cancel();
				timer = new Timer();
				// keep the running task so the timeout can cancel it
				registerThread = new RegisterAsyncTask(this, mConnect,
						register_accounts_et, register_password_et,
						mProgressDialog, connectHandler, timer, myHandler);
				registerThread.execute();
				// Runs on the Timer's own thread. If SUCCESS arrives first, it cancels the timer;
				// otherwise, after 8000 ms, TIME_OUT is posted to the UI thread.
				timer.schedule(new TimerTask() {
					public void run() {
						sendTimeOutMsg();
					}
				}, TIME_LIMIT);
			}
		} else if (v == headImage) {
			// Choosing a photo requires network access; otherwise a no-network dialog is shown.
			if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
				setImageDialog();
			} else {
				DialogUtil.NoNetDaiog(RegisterActivity.this);
			}
		} else if (v == register_privacy) {
			Intent intent = new Intent(RegisterActivity.this,
					PrivacyActivity.class);
			RegisterActivity.this.startActivity(intent);
		}
	}

	private void setImageDialog() {
		// Makes sure the directory for temp_photo exists before the popup can write a camera shot
		// there.
		File file = new File(Utility.photo_SDcare);
		if (!file.exists()) {
			file.mkdirs();
		}
		new HeadImagePopup(RegisterActivity.this, headImage, temp_photo);
	}

	private void sendTimeOutMsg() {
		// Sent from the Timer thread; myHandler, created on the main thread, delivers it on the UI
		// thread.
		Message message = new Message();
		message.what = TIME_OUT;
		myHandler.sendMessage(message);
	}

	/**
	 * Receives results from the register and detail-saving tasks, and the timeout, all on the UI
	 * thread.
	 */
	final Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Registration finished in time, so the pending timeout is dropped.
				timer.cancel();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
				// The SUCCESS message carries a String in obj, kept in settings.
				settings = (String) msg.obj;
				// With a cropped photo, SaveImage uploads it first and then sends the gender and
				// nickname, whether or not the upload succeeds. Without one, the details go out directly.
				// Both paths need gender and nickname, which checkEditText sets only on success.
				if (photoExtras != null) {
					new SaveImage().execute(photoExtras);
				} else {
					if (gender != null && nickname != null) {
						if (Locale.getDefault().getCountry().toLowerCase()
								.equals("us")) {
							new SaveDeailinfoAsyncTask(RegisterActivity.this,
									mConnect, mProgressDialog, myHandler, null,
									null, null, gender, nickname, null, null)
									.execute(photoExtras);
						} else {
							new SaveDeailinfoAsyncTask(RegisterActivity.this,
									mConnect, mProgressDialog, myHandler, null,
									null, null, gender, nickname, null, null)
									.execute(photoExtras);
						}
					}
				}

				break;
			case alreadyRegister:
				break;
			case 1:
				// Shown for Utility.Nickname_Check_Fail.
				Toast.makeText(RegisterActivity.this, R.string.nickname_check_Fail, Toast.LENGTH_LONG).show();
				break;
			case 2:
				// Shown for the repeated-nickname code.
				Toast.makeText(RegisterActivity.this, R.string.nickname_already_exists, Toast.LENGTH_LONG).show();
				break;
			case Save_Success:
				// Details saved: open the follow-up profile screen and close this one.
				Intent intent = new Intent(RegisterActivity.this,
						InformationPerfectActivity.class);
				RegisterActivity.this.startActivity(intent);
				RegisterActivity.this.finish();
				break;
			case TIME_OUT:
				// cancel(true) may interrupt the running task; nulling it keeps a second TIME_OUT
				// from touching the same task.
				if (registerThread != null) {
					registerThread.cancel(true);
					registerThread = null;
				}
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
				Toast.makeText(
						RegisterActivity.this,
						RegisterActivity.this
								.getResources()
								.getString(R.string.Network_connection_timeout),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Checks run in a fixed order, and the first failure shows its toast and returns false. For
	 * example, password "abc12" passes the blank check but has length 5, so it fails the
	 * 6-character minimum. Only a full pass shows the progress dialog and records gender and
	 * nickname.
	 */
	public boolean checkEditText() {
		if (!mConnect.isNetOpen()) {
			Toast.makeText(this, R.string.network_close, Toast.LENGTH_LONG).show();
			return false;
		}

		if (!mConnect.isNetAvailable()) {
			Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
			return false;
		}
		String account = register_accounts_et.getText().toString().trim();
		String password = register_password_et.getText().toString().trim();
		String name = register_Name_et.getText().toString().trim();
		// All three values are compared after trim, so input made only of spaces counts as empty.
		if (account.equals("") || password.equals("") || name.equals("")) {
			Toast.makeText(this, R.string.all_info, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!male_rb.isChecked() && !female_rb.isChecked()) {
			Toast.makeText(this, R.string.me_register_select_gender, Toast.LENGTH_LONG).show();
			return false;
		}

		// The account must pass the email format check in RegularExpressionsUtil.
		if (!RegularExpressionsUtil.checkEmail(account)) {
			Toast.makeText(this, R.string.username_format, Toast.LENGTH_LONG).show();
			return false;
		}

		// Allowed length is 6 to 16 inclusive, after trimming; both bounds share one message.
		if (password.length() < 6) {
			Toast.makeText(this, R.string.password_small_large, Toast.LENGTH_LONG).show();
			return false;
		}
		if (password.length() > 16) {
			Toast.makeText(this, R.string.password_small_large, Toast.LENGTH_LONG).show();
			return false;
		}
		mProgressDialog.show();
		// The buttons sit in one RadioGroup, so at most one is checked and gender gets exactly one
		// value.
		if (male_rb.isChecked()) {
			gender = "0";
		}
		if (female_rb.isChecked()) {
			gender = "1";
		}
		nickname = name;
		return true;
	}

	private boolean isGenderCheck = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 1 carries a picked image Uri, code 2 means the camera wrote temp_photo, and code 3
		// returns the crop result.
		switch (requestCode) {
		case 1:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			File picture = new File(temp_photo);
			if (resultCode == RESULT_OK && picture.exists()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					startPhotoZoom(FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".provider", picture));
				} else {
					startPhotoZoom(Uri.fromFile(picture));
				}
			}
			break;
		case 3:
			if (data != null) {
				// The cropped bitmap is taken first; after that the temporary camera file is no
				// longer needed.
				setPicToView(data);
				File f = new File(temp_photo);
				if (f.exists()) {
					f.delete();
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks an external crop activity for a square 240x240 image returned inline in the "data"
	 * extra. The read grant lets it open content Uris.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 3);
	}

	/**
	 * save the local headPortrait
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			photoExtras = extras.getParcelable("data");
			if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
				saveBitmap(photoExtras);
				headImage.setImageBitmap(photoExtras);
				if (register_accounts_et.getText().toString().trim() != null
						&& !register_accounts_et.getText().toString().trim()
								.equals("")
						&& register_password_et.getText().toString().trim() != null
						&& !register_password_et.getText().toString().trim()
								.equals("")
						&& register_Name_et.getText().toString().trim() != null
						&& !register_Name_et.getText().toString().trim()
								.equals("") && isGenderCheck == true) {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_select));
				} else {
					register_btn.setBackground(getResources().getDrawable(
							R.drawable.me_loginactivity_login_unselect));
				}
			} else {
				DialogUtil.NoNetDaiog(RegisterActivity.this);
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Returns "" when external storage is not mounted, null when writing fails, and otherwise the
	 * absolute path. mPhotoPath is set before writing, so a failed write leaves a name with no
	 * file, which SaveImage detects with exists().
	 */
	public String saveBitmap(Bitmap mBitmap) {
		String filePath = "";
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "内存卡异常，请检查内存卡插入是否正确", Toast.LENGTH_SHORT)
					.show();
			return filePath;
		}
		mPhotoPath = System.currentTimeMillis() + "user.jpg";
		File mFile = new File(Environment.getExternalStorageDirectory()
				+ "/mySunnyPhoto/", mPhotoPath);
		filePath = mFile.getAbsolutePath();
		// The directory must exist before FileOutputStream opens a file in it.
		createFile();
		try {
			FileOutputStream fos = new FileOutputStream(mFile);
			int cap = 80;
			// JPEG at quality 80 of 100.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, cap, fos);
			Log.i("iiiii", "不抛异常");
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("iiiii", e.toString());
			return null;
		}
		return filePath;
	}

	/**
	 * mkdir creates only the last level, and the storage root above it already exists.
	 */
	public void createFile() {
		String dir = Environment.getExternalStorageDirectory()
				+ "/mySunnyPhoto/";
		File mFile = new File(dir);
		if (!mFile.exists()) {
			mFile.mkdir();
		}
	}

	/**
	 * Uploads the saved photo in the background. The outcome is kept in isSetHeadImage, and
	 * onPostExecute sends the details, and stores the photo reference only when the upload
	 * succeeded.
	 */
	class SaveImage extends AsyncTask<Object, Void, String> {
		Bitmap bitmap_photo;

		@Override
		protected String doInBackground(Object... params) {
			// params[0] is photoExtras, passed by the SUCCESS case.
			bitmap_photo = (Bitmap) params[0];
			try {
				// Network is checked again at upload time. The request URL adds the user's uid and
				// URL-encoded username from GetPerson.
				if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/mySunnyPhoto/", mPhotoPath);
					if (file.exists()) {
						isSetHeadImage = mConnect.uploadFile(
								Environment.getExternalStorageDirectory()
										+ "/mySunnyPhoto/" + mPhotoPath,
								GetPerson.getInstance().getPerson(
										RegisterActivity.this).getImage(),
								NewUtitity.saveimage_url
										+ "&"
										+ "uid="
										+ GetPerson
												.getInstance()
												.getPerson(RegisterActivity.this)
												.getUid()
										+ "&"
										+ "username="
										+ Uri.encode(GetPerson
												.getInstance()
												.getPerson(RegisterActivity.this)
												.getUsername()),
								RegisterActivity.this);
					}
				}
			} catch (Exception e) {
				// On any exception isSetHeadImage keeps its previous value, so onPostExecute skips
				// storing the photo.
				e.printStackTrace();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
			}
			// The result is unused; the outcome travels through isSetHeadImage.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
			// Details are sent whether or not the upload succeeded, as long as checkEditText had
			// set gender and nickname.
			if (gender != null && nickname != null) {
				if (Locale.getDefault().getCountry().toLowerCase()
						.equals("us")) {
					new SaveDeailinfoAsyncTask(RegisterActivity.this,
							mConnect, mProgressDialog, myHandler, null,
							null, null, gender, nickname, null, null)
							.execute(photoExtras);
				} else {
					new SaveDeailinfoAsyncTask(RegisterActivity.this,
							mConnect, mProgressDialog, myHandler, null,
							null, null, gender, nickname, null, null)
							.execute(photoExtras);
				}
			}
			// Only a successful upload stores the person's photo value locally.
			if (isSetHeadImage) {
				image = GetPerson.getInstance()
						.getPerson(RegisterActivity.this).getPhoto();
				setSavePhoto();
			}
		}
	}

	/**
	 * Photo value copied in onPostExecute and then written by setSavePhoto.
	 */
	String image;

	private void setSavePhoto() {
		SharedPreferences sp = getSharedPreferences("local_photo_save",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("photo_local_save", image);
		// commit writes synchronously on the UI thread and returns whether the write succeeded.
		editor.commit();
	}
}
