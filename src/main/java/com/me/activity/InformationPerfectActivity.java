/*
 * Lets a logged-in user complete their profile: it shows the stored birthday, name, gender, height
 * and weight, and lets them change the head photo and birthday or open the height and weight
 * screens. Confirm saves the name and gender with SaveDeailinfoAsyncTask, and the shared handler
 * opens MainActivity once the save succeeds. The head photo goes from a picked or camera image
 * through a 1:1 crop. It is then written to a timestamped JPEG in the photo folder on external
 * storage, and SaveImage uploads it and caches it in the person object and shared preferences.
 * Most setup happens only when Utility.isLogin is true.
 */
package com.me.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseApplication;
import com.custom.CircularImageView;
import com.custom.DrawableCenterRadioButton;
import com.custom.wheel.views.OnBirthListener;
import com.dialog.CustomProgressDialog;
import com.main.MainActivity;
import com.me.asynctask.SaveDeailinfoAsyncTask;
import com.popup.BirthdayPopup;
import com.popup.HeadImagePopup;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DateTimeUtils;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.RegularExpressionsUtil;
import com.utils.SetupUtil;
import com.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;

public class InformationPerfectActivity extends Activity implements View.OnClickListener{
	public static final int SUCCESS = 1;
	public static final int alreadyRegister = 2;
	private LinearLayout birtoday_linear,height_linear,weight_linear;
	private TextView birtoday_tv,height_tv,weight_tv,confirm_btn,alertText;
	private CircularImageView headImage;
	private EditText register_Name_et,register_Surname_et;
	private RadioGroup radio_group;
	private DrawableCenterRadioButton male_rb,female_rb;
    private BirthdayPopup mBirthdayPopup;
    private NetConnect mConnect = null;
    private SetupUtil mSetupUtils;
    private CustomProgressDialog mProgressDialog = null;
    /* 头像名称 */
	private String temp_photo = Utility.photo_SDcare + "temp_photo.jpg";
	/**
	 * Last bitmap returned by the crop activity, kept from setPicToView.
	 */
	private Bitmap photoExtras = null;
	//上次上传的文件时间
	private String mPhotoPath = null;
    /**
     * Upload result written in SaveImage.doInBackground and read in onPostExecute to pick the
     * success or failure toast.
     */
    private boolean isSetHeadImage = false;
    private String gender = null;
    private String nickname = null;
    private String nickname_name = null;
    private String nickname_surname = null;
    private String birthday;
    String image;
    int Nickname_Check_Fail=1;
    int Nickname_Check_Repeat=2;
    int Save_Success=3;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informationperfect);
		DisplayUtil.initSystemBar(this);
		// Paired with ActivityStackControlUtil.remove in onDestroy.
		ActivityStackControlUtil.add(this);
		findById();
	}

	private void findById() {
		mConnect = new NetConnect(BaseApplication.getInstance());
    	mSetupUtils = new SetupUtil(BaseApplication.getInstance());
    	birtoday_linear=(LinearLayout)findViewById(R.id.birtoday_linear);
    	birtoday_linear.setOnClickListener(this);
    	height_linear=(LinearLayout)findViewById(R.id.height_linear);
    	height_linear.setOnClickListener(this);
    	weight_linear=(LinearLayout)findViewById(R.id.weight_linear);
    	weight_linear.setOnClickListener(this);
    	alertText=(TextView)findViewById(R.id.alert_text);
    	alertText.setText(R.string.additional_info_alert);
    	mProgressDialog = CustomProgressDialog.createDialog(this);
		mProgressDialog.setCancelable(true); 
    	birtoday_tv=(TextView)findViewById(R.id.birtoday_tv);
    	height_tv=(TextView)findViewById(R.id.height_tv);
    	weight_tv=(TextView)findViewById(R.id.weight_tv);
    	register_Name_et=(EditText)findViewById(R.id.register_Name_et);
    	register_Surname_et=(EditText)findViewById(R.id.register_Surname_et);
    	headImage=(CircularImageView)findViewById(R.id.circularImageView1);
    	radio_group=(RadioGroup)findViewById(R.id.radio_group);
    	male_rb=(DrawableCenterRadioButton)findViewById(R.id.ridio_male);
    	female_rb=(DrawableCenterRadioButton)findViewById(R.id.ridio_female);
    	headImage.setOnClickListener(this);
    	confirm_btn=(TextView)findViewById(R.id.confirm_btn);
    	if (Utility.isLogin) {
			// The stored birthday is read by position, year at 0-4, month at 5-7 and day at 8-10,
			// so it must have at least ten characters; for example "1990-03-15" becomes
			// "15/03/1990".
			birthday=GetPerson.getInstance().getPerson(this).getBirthday().substring(8,10)+"/"+GetPerson.getInstance().getPerson(this).getBirthday().substring(5,7)+"/"+GetPerson.getInstance().getPerson(this).getBirthday().substring(0,4);
			headImage.setImageBitmap(GetPerson.getInstance().getPerson(this).getPhoto_bitmap());
			
				// A nickname with a space is split into name and surname. "Ann Lee" fills "Ann"
				// and "Lee", but "Ann Lee Smith" keeps only "Lee" as surname, because just index 1
				// is read.
				if (GetPerson.getInstance().getPerson(this).getNickname().contains(" ")){
					register_Name_et.setText(GetPerson.getInstance().getPerson(this).getNickname().split(" ")[0]);
					nickname_name = GetPerson.getInstance().getPerson(this).getNickname().split(" ")[0];
					register_Surname_et.setText(GetPerson.getInstance().getPerson(this).getNickname().split(" ", -1)[1]);
					nickname_surname = GetPerson.getInstance().getPerson(this).getNickname().split(" ", -1)[1];
				}else {
					register_Name_et.setText(GetPerson.getInstance().getPerson(this).getNickname());
					nickname_name = GetPerson.getInstance().getPerson(this).getNickname();
					nickname_surname = null;
				}
				register_Name_et.addTextChangedListener(new TextWatcher() {
	                 
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
	                     
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
	                     
					@Override
					public void afterTextChanged(Editable s) {
						// Empty or blank text is left alone; otherwise the text is replaced by its
						// filtered form. setText fires this watcher again, and that pass stops
						// once the text already equals its filtered form. The cursor is moved to
						// the end.
						if (s.toString().trim() != null && !s.toString().trim().equals("")) {
							String texts=register_Name_et.getText().toString();
							String repStr = RegularExpressionsUtil.editTextFilter(texts.toString());;
							if (!texts.equals(repStr)){
								register_Name_et.setText(repStr);
								register_Name_et.setSelection(repStr.length());
							}
						}
					}
				});
	        	register_Surname_et.addTextChangedListener(new TextWatcher() {
	                 
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					}
	                     
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}
	                     
					@Override
					public void afterTextChanged(Editable s) {
						if (s.toString().trim() != null && !s.toString().trim().equals("")) {
							String texts=register_Surname_et.getText().toString();
							String repStr = RegularExpressionsUtil.editTextFilter(texts.toString());;
							if (!texts.equals(repStr)){
								register_Surname_et.setText(repStr);
								register_Surname_et.setSelection(repStr.length());
							}
						}
					}
				});
				// Gender "0" checks male, and any other value checks female, matching the "0"/"1"
				// values the confirm button saves.
				if (GetPerson.getInstance().getPerson(this).getGender().equals("0")) {
					male_rb.setChecked(true);
				}else{
					female_rb.setChecked(true);
				}
				birtoday_tv.setText(birthday);
				// The confirm button only gets a listener when logged in, so otherwise tapping it
				// does nothing.
				confirm_btn.setOnClickListener(this);
			}
		// Message codes come from Nickname_Check_Fail (1), Nickname_Check_Repeat (2) and
		// Save_Success (3). This handler is passed to BirthdayPopup and to the confirm button's
		// save, and a success message opens MainActivity and closes this screen.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {   
                super.handleMessage(msg);
                if (msg.what==Nickname_Check_Repeat) {
					Toast.makeText(InformationPerfectActivity.this, R.string.nickname_already_exists,Toast.LENGTH_LONG).show();
				}else if (msg.what==Nickname_Check_Fail) {
					Toast.makeText(InformationPerfectActivity.this, R.string.nickname_check_Fail,Toast.LENGTH_LONG).show();
				}else if (msg.what==Save_Success) {
					Intent intent = new Intent(InformationPerfectActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			 };
		};
	}
	Handler handler;
	
	@Override
	public void onClick(View view) {
		if (view==birtoday_linear) {
			//修改用户生日
			mBirthdayPopup = new BirthdayPopup(this,mConnect,mProgressDialog,handler);
			// The field is overwritten with the raw stored birthday before the popup is seeded.
			// The listener below then replaces it with the picked date in day/month/year form.
			birthday=GetPerson.getInstance().getPerson(this).getBirthday();
			mBirthdayPopup.setDate(DateTimeUtils.getYear(birthday), DateTimeUtils.getMonth2(birthday), DateTimeUtils.getDate2(birthday));
			mBirthdayPopup.show();
			mBirthdayPopup.setBirthdayListener(new OnBirthListener() {
				@Override
				public void onClick(String year, String month, String day) {
					// Month and day are zero-padded to two digits, so year "1990", month "3" and
					// day "7" give "07/03/1990".
					if (Integer.valueOf(month)<10){
						month="0"+month;
					}
					if (Integer.valueOf(day)<10){
						day="0"+day;
					}
					birthday=day+"/"+month+"/"+year;
					birtoday_tv.setText(birthday);
				}
			});
		}else if (view==height_linear) {
			// Height and weight screens open only when logged in; onResume refreshes both labels
			// when the user comes back.
			if (Utility.isLogin) {
				Intent intent = new Intent(this,SetHeightActivity.class);
				startActivity(intent);
			}
		}else if (view==weight_linear) {
			if (Utility.isLogin) {
				Intent intent = new Intent(this,SetWeightActivity.class);
				startActivity(intent);
			}
		}else if (view==headImage) {
			//修改用户头像
			if (mConnect.isNetOpen()&&mConnect.isNetAvailable()) {
				setImageDialog();
			}else {
				DialogUtil.NoNetDaiog(this);
			}
		}else if (view==confirm_btn) {
			// The name, surname and gender are saved as the nickname "name surname" and the gender;
			// the handler's Save_Success then opens MainActivity and finishes this screen.
			if (checkNetwork()) {
				nickname_name = register_Name_et.getText().toString().trim();
				nickname_surname = register_Surname_et.getText().toString().trim();
				// An empty surname saves the name alone, so "Ann" and "" give "Ann", while "Ann"
				// and "Lee" give "Ann Lee".
				nickname = nickname_surname.equals("") ? nickname_name : nickname_name + " " + nickname_surname;
				gender = male_rb.isChecked() ? "0" : "1";
				mProgressDialog.show();
				// Only context, connection, dialog, handler, gender and nickname are passed; the
				// other fields are null and the bitmap argument is null.
				new SaveDeailinfoAsyncTask(this, mConnect, mProgressDialog, handler, null, null, null,
						gender, nickname, null, null).execute((Bitmap) null);
			}
		}
	}
	/**
	 * 设置头像
	 */
	private void setImageDialog() {
		// Makes sure the folder that holds temp_photo exists before the popup can have the camera
		// write into it.
		File file = new File(Utility.photo_SDcare);
		if (!file.exists()) {
			file.mkdirs();
		}
		HeadImagePopup popup=new HeadImagePopup(this,headImage,temp_photo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 1 carries a picked image URI in data, which goes straight to cropping; a
		// null data, as when picking is cancelled, is ignored.
		case 1:
			if (data!=null) {
				startPhotoZoom(data.getData());
			}
			break;
		case 2:
			File temp=new File(temp_photo);
			if (resultCode == RESULT_OK && temp.exists()) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					startPhotoZoom(FileProvider.getUriForFile(getBaseContext(), getPackageName() + ".provider", temp));
				} else {
					startPhotoZoom(Uri.fromFile(temp));
				}
			}
			break;
		case 3:
			// Request code 3 is the crop result; the temp camera file is deleted after the bitmap
			// has been handed on.
			if (data!=null) {
				setPicToView(data);
				File temp1=new File(temp_photo);
				if (temp1.exists()) {
					temp1.delete();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		// The crop asks for a square 240x240 result returned inline, so setPicToView reads the
		// bitmap from the "data" extra, not from a file. The read-permission flag lets the crop
		// app open a FileProvider URI.
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, 3);
    }
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
        if (extras != null) {
			photoExtras = extras.getParcelable("data");
			// saveBitmap must run before SaveImage starts, because it sets mPhotoPath, the file
			// the upload looks for.
			if (mConnect.isNetOpen()&&mConnect.isNetAvailable()) {
				saveBitmap(photoExtras);
				new SaveImage().execute(photoExtras);
			}else {
				DialogUtil.NoNetDaiog(this);
				if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
			}
		}
	}
	class SaveImage extends AsyncTask<Object, Void, String>{
		Bitmap bitmap_photo;
		@Override
		protected String doInBackground(Object... params) {
			bitmap_photo=(Bitmap) params[0];
			try {
    			if (mConnect.isNetOpen()&&mConnect.isNetAvailable()) {
    				String folder = Environment.getExternalStorageDirectory()+"/mySunnyPhoto/";
    				// No upload is tried when the file is missing, for example when saveBitmap
    				// failed, so isSetHeadImage keeps its earlier value.
    				File file = new File(folder, mPhotoPath);
    				if (file.exists()) {
    					isSetHeadImage=mConnect.uploadFile(Environment.getExternalStorageDirectory()+"/mySunnyPhoto/"+mPhotoPath, 
    							GetPerson.getInstance().getPerson(InformationPerfectActivity.this).getImage(),
    							NewUtitity.saveimage_url
    								+ "&uid=" + GetPerson.getInstance().getPerson(InformationPerfectActivity.this).getUid()
    								+ "&username=" +Uri.encode(GetPerson.getInstance().getPerson(InformationPerfectActivity.this).getUsername()),InformationPerfectActivity.this);
    				}
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    			if (mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
					mProgressDialog.dismiss();
				}
    		}
			return null;
		}
		@Override
		protected void onPostExecute(String s) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.cancel();
				mProgressDialog.dismiss();
			}
			// On success the person's image value after the upload is stored under "image_local"
			// in "local_login" and, by setSavePhoto, in "local_photo_save". The cropped bitmap
			// becomes the shown and cached photo.
			if (isSetHeadImage) {
				image = GetPerson.getInstance().getPerson(InformationPerfectActivity.this).getImage();
				headImage.setImageBitmap(bitmap_photo);
				if (bitmap_photo!=null) {
					GetPerson.getInstance().getPerson(InformationPerfectActivity.this).setPhoto_bitmap(bitmap_photo);
				}
				SharedPreferences mSharedPreferences = getSharedPreferences("local_login", Context.MODE_PRIVATE);
				SharedPreferences.Editor mEditor=mSharedPreferences.edit();
				mEditor.putString("image_local",image);
				mEditor.commit();
				setSavePhoto();
				Toast.makeText(InformationPerfectActivity.this, R.string.update_success, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(InformationPerfectActivity.this, R.string.update_fail, Toast.LENGTH_SHORT).show();
			}
		}

	}
	 private Bitmap bitmap_photo_null=null;
	    /**
	     * Returns "" and shows a storage-card error toast when external storage is not mounted. It
	     * returns the absolute path on success and null if writing throws. Each call picks a new
	     * name from the current time and writes JPEG at quality 80.
	     */
	    public String saveBitmap(Bitmap bitmap) {
	        String state = Environment.getExternalStorageState();
	        if (!state.equals(Environment.MEDIA_MOUNTED)) {
	            Toast.makeText(InformationPerfectActivity.this, "内存卡异常，请检查内存卡插入是否正确", Toast.LENGTH_SHORT).show();
	            return "";
	        }
	        mPhotoPath = System.currentTimeMillis() + "user.jpg" ;
	        File f = new File(Environment.getExternalStorageDirectory() + "/mySunnyPhoto/", mPhotoPath);
	        // Ensures the photo folder exists before the stream opens; mkdir makes only the last
	        // directory level.
	        createFile();
	        try {
	            FileOutputStream fOut = new FileOutputStream(f);
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
	            Log.i("iiiii", "不抛异常");
	            fOut.flush();
	            fOut.close();
	            return f.getAbsolutePath();
	        } catch (Exception e) {
	            e.printStackTrace();
	            Log.i("iiiii", e.toString());
	        }
	        return null;
	    }
	    public void createFile() {
	        String filepath = Environment.getExternalStorageDirectory() + "/mySunnyPhoto/";
	        File file = new File(filepath);
	        if (!file.exists()) {
	        	//创建文件夹
	            file.mkdir();
	        }
	    }
	    private void setSavePhoto() {
	    	SharedPreferences mSharedPreferences = getSharedPreferences("local_photo_save", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor mEditor=mSharedPreferences.edit();
	    	mEditor.putString("photo_local_save", image);
	    	mEditor.commit();
		}
	@Override
	protected void onResume() {
		super.onResume();
		if (Utility.isLogin) {
			if (mSetupUtils.isEnglishUnit()) {
				// In English units the height in cm is converted and rounded to whole inches, then
				// split into feet and inches; a total of 70 inches shows as 5'10'' ft. Weight is
				// converted to pounds with one decimal.
				String height= String.format("%.0f", Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight())*NewUtitity.cmToIn);
				int feet=Integer.valueOf(height)/12;
				int inch=Integer.valueOf(height)%12;
				height_tv.setText(feet +"'"+inch+"''"+" ft");
				weight_tv.setText(String.format("%.1f",Double.valueOf(GetPerson.getInstance().getPerson(this).getWeight())*NewUtitity.KgToLb)+" lbs");
			}else {
				// Metric height is rounded to whole centimetres, while the weight string is shown
				// as stored.
				height_tv.setText(String.format("%.0f",Double.valueOf(GetPerson.getInstance().getPerson(this).getHeight()))+" cm");
				weight_tv.setText(GetPerson.getInstance().getPerson(this).getWeight()+" kg");
			}
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only shows a reminder toast; returning false reports the key as not consumed by
			// this method.
			Toast.makeText(this, R.string.Information_perfect_check_confirm,Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	public boolean checkNetwork(){
		// Checks that the network is switched on before checking that it is reachable, each with
		// its own toast, and returns true only when both pass.
		if (!mConnect.isNetOpen()) {
			Toast.makeText(this, R.string.network_close,Toast.LENGTH_LONG).show();
			return false;
		}else if (!mConnect.isNetAvailable()) {
			Toast.makeText(this, R.string.network_not_available,Toast.LENGTH_LONG).show();
			return false;
		}else {
			return true;
		}
	}
}
