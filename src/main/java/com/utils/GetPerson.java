/*
 * Rebuilds the shared `Utility.PERSON` profile from the "local_login" preferences when no profile
 * with a uid is cached. It copies each non-empty stored value onto the bean and resolves the
 * avatar bitmap. The avatar comes from a bundled icon, a local file or, failing both, a background
 * download. The download Runnable reads the outer instance's `photo` field and the `photo_save`
 * field it loads itself. That means it depends on `getPerson` having filled `photo` before the
 * thread starts.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bean.PersonBean;
import com.sunny.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class GetPerson {

	/**
	 * These fields are overwritten on every reload and act as scratch space shared with
	 * `MyThread`.
	 */
	String gender;
	String height;
	String username;
	String nickname;
	String photo;
	String weight;
	String birthday;
	String summary;
	String signature;
	String interest;
	String disease;
	String email;
	String uid;
	String settings;
	String country = "";
	String province = "";
	String city = "";

	String photo_save;

	private URL imageURls;// 图片的网络地址

	/**
	 * Created on the first `getInstance` call and reused afterwards.
	 */
	private static GetPerson instance;

	public static GetPerson getInstance() {
		if (instance == null)
			instance = new GetPerson();
		return instance;
	}

	public PersonBean getPerson(Context context) {
		// Only the application context is passed on to the background Runnable below, not the
		// caller's context.
		context = context.getApplicationContext();
		// When a profile with a uid is already cached, it is returned as is and preferences are
		// not read again.
		if (Utility.PERSON == null || Utility.PERSON.getUid() == null) {
			if (Utility.PERSON == null) {
				Utility.PERSON = new PersonBean();
			}

			SharedPreferences sp = context.getSharedPreferences("local_login",
					0);
			// A missing key falls back to `Utility.restart_login`. Any value other than 1 makes
			// this method return null, although an empty bean may already have been stored in
			// `Utility.PERSON`.
			int restart_login_local = sp.getInt("restart_login_local",
					Utility.restart_login);
			
			if (restart_login_local == 1) {
				Utility.isLogin = true;
				uid = sp.getString("uid_local", "");
				nickname = sp.getString("nickname_local", "");
				photo = sp.getString("photo_local", "0.png");
				email = sp.getString("email_local", "");
				birthday = sp.getString("birthday_local", "");
				gender = sp.getString("gender_local", "");
				height = sp.getString("height_local", "");
				username = sp.getString("username_local", "");
				weight = sp.getString("weight_local", "");
				summary = sp.getString("summary_local", "");
				signature = sp.getString("signature_local", "");
				interest = sp.getString("interest_local", "");
				disease = sp.getString("disease_local", "");
				settings = sp.getString("settings_local", "");
				// Unlike the other keys, these three defaults are not empty, so a missing key
				// still results in a setter call below.
				country = sp.getString("country_local", "1");
				province = sp.getString("province_local", "295");
				city = sp.getString("city_local", "10000");

				// Each field is copied only when non-empty, so an empty stored value leaves the
				// bean's own value in place.
				if (email != null && !email.equals(""))
					Utility.PERSON.setEmail(email);
				if (birthday != null && !birthday.equals(""))
					Utility.PERSON.setBirthday(birthday);
				if (gender != null && !gender.equals(""))
					Utility.PERSON.setGender(gender);
				if (height != null && !height.equals(""))
					Utility.PERSON.setHeight(height);
				if (nickname != null && !nickname.equals(""))
					Utility.PERSON.setNickname(nickname);
				if (username != null && !username.equals(""))
					Utility.PERSON.setUsername(username);
				if (weight != null && !weight.equals(""))
					Utility.PERSON.setWeight(weight);
				if (uid != null && !uid.equals(""))
					Utility.PERSON.setUid(uid);
				if (settings != null && !settings.equals(""))
					Utility.PERSON.setSettings(settings);


				if (photo != null && !photo.equals("")) {
					Utility.PERSON.setPhoto(photo);
					Log.i("iiiiiphoto", photo);
					// "0.png" is also the default for a missing `photo_local`, so a profile with
					// no stored photo gets the bundled `icon1` bitmap.
					if (photo.equals("0.png")) {
						// 设置默认图片
						Utility.PERSON.setPhoto_bitmap(BitmapFactory
								.decodeResource(context.getResources(),
										R.drawable.icon1));
					} else {
						String url = Utility.photo_SDcare + photo;
						// The local path is `Utility.photo_SDcare` followed by the photo name. If
						// the file exists but decodes to null, no bitmap is set and no download
						// starts.
						if (new File(url).exists()) {
							Log.i("iiiiiphoto1111", "本地有图片保存");
							Bitmap bm = ImageUtil.readBitmapAutoSize(url, 256,
									256);
							if (bm != null) {
								Utility.PERSON.setPhoto_bitmap(bm);
							}
						} else {
							Log.i("iiiiiphoto1111", "请求图片");
							// 当前认为相应图片不存在
							new Thread(new MyThread(context)).start();

						}
					}
					
				}
				if (signature != null && !signature.equals(""))
					Utility.PERSON.setSignature(signature);
				if (summary != null && !summary.equals(""))
					Utility.PERSON.setSummary(summary);
				if (disease != null && !disease.equals(""))
					Utility.PERSON.setDisease(disease);
				if (interest != null && !interest.equals(""))
					Utility.PERSON.setInterest(interest);

				if (country != null && !country.equals(""))
					Utility.PERSON.setCountry(country);
				if (province != null && !province.equals(""))
					Utility.PERSON.setProvince(province);
				if (city != null && !city.equals(""))
					Utility.PERSON.setCity(city);

				
			} else {
				return null;
			}
		}
		return Utility.PERSON;
	}

	// 本地没有头像时，从网络下载并保存
	public class MyThread implements Runnable {
		/**
		 * This holds the application context passed in by `getPerson`.
		 */
		private Context mContext;

		public MyThread(Context context) {
			mContext = context;
		}

		@Override
		public void run() {
			try {
				// This must run before the URL is built, because `photo_save` supplies the image
				// query parameter.
				setSavePhoto(mContext);
				imageURls = new URL("https://oldapi.sample.example/interface/" + Utility.photo_url
						+ "&image=" + photo_save);
				URLConnection conn = imageURls.openConnection();
				Bitmap b;
				try {
					conn.connect();
					InputStream is = conn.getInputStream();
					try {
						// 把bitmap对象解析出来
						b = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
					}
				} finally {
					if (conn instanceof HttpURLConnection) {
						((HttpURLConnection) conn).disconnect();
					}
				}
				// A null decode falls to the else branch, which stores and applies the bundled
				// `icon1` under the same photo name.
				if (b != null && !b.equals("")) {
					ImageUtil.setPhoto(photo, b);
					Utility.PERSON.setPhoto_bitmap(b);
					Log.i("iiiiiphoto333", "有图片");
				} else {
					Log.i("iiiiiphoto444", "默认图片");
					// 默认图片
					ImageUtil.setPhoto(photo, BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.icon1));
					Utility.PERSON.setPhoto_bitmap(BitmapFactory.decodeResource(
							mContext.getResources(), R.drawable.icon1));
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads from a separate "local_photo_save" preferences file, defaulting to "0.png" when the
	 * key is absent.
	 */
	private void setSavePhoto(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"local_photo_save", 0);
		photo_save = settings.getString("photo_local_save", "0.png");
	}
}
