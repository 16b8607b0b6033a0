/*
 * Sends an edited user profile to the server on a background thread and, when the reply is
 * accepted, copies the returned fields into the shared in-memory person record and two preference
 * files. doInBackground builds the request from the constructor's values; gender, birthday, height
 * and weight are sent only when they differ from the stored person, while uid, username, nickname
 * and signature are always sent. onPostExecute runs on the UI thread, closes the progress dialog
 * and reports to the handler with a message code: nickname check failure for err 12, duplicate
 * nickname for err 13, otherwise save success after the state is updated.
 */
package com.me.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dialog.CustomProgressDialog;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDeailinfoAsyncTask extends AsyncTask<Object, Void, String> {

	private Handler handler = null;
	private String birthday = null;
	private String signature = null;
	private String height = null;
	private String sex = null;
	private String nickname = null;
	private String weight = null;
	private String settings = null;
	private Context context = null;
	private NetConnect nc = null;
	private CustomProgressDialog progressDialog = null;
	/**
	 * Set from the first execute argument in doInBackground and read in onPostExecute; AsyncTask
	 * makes the background write visible to the UI-thread read.
	 */
	Bitmap bitmap_photo;

	public SaveDeailinfoAsyncTask(Context context, NetConnect netConnect,
			CustomProgressDialog progressDialog, Handler handler,
			String birthday, String signature, String height, String sex,
			String nickname, String weight,String settings) {
		this.context = context;
		this.nc = netConnect;
		this.progressDialog = progressDialog;
		this.handler = handler;
		this.birthday = birthday;
		this.signature = signature;
		this.height = height;
		this.sex = sex;
		this.nickname = nickname;
		this.weight = weight;
		this.settings=settings;
	}

	protected String doInBackground(Object... params) {
		String result = null;

		// execute must be given at least one argument, and it must be a Bitmap or null, or this
		// line throws.
		bitmap_photo = (Bitmap) params[0];
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("uid", GetPerson.getInstance().getPerson(context)
				.getUid());
		params1.put("username", GetPerson.getInstance().getPerson(context)
				.getUsername());
		// Each changed-only field is compared against the stored person, so an unchanged value
		// leaves its key out of the request entirely.
		if (!GetPerson.getInstance().getPerson(context).getGender()
				.equals(sex)) {
			params1.put("gender", sex);
		}
		if (!GetPerson.getInstance().getPerson(context).getBirthday()
				.equals(birthday)) {
			params1.put("birthday", birthday);
		}
		if (!GetPerson.getInstance().getPerson(context).getHeight()
				.equals(height)) {
			params1.put("height", height);
		}
		params1.put("nickname", nickname);
		params1.put("signature", signature);

		if (!GetPerson.getInstance().getPerson(context).getWeight()
				.equals(weight)) {
			params1.put("weight", weight);
		}
		// The settings value is quoted as a JSON string, so "abc" becomes {"settings":"abc"}.
		// Quotes and backslashes in settings are escaped by JSONObject.quote.
		if (settings != null&&!settings.equals("")) {
			params1.put("json", "{\"settings\":"
					+ JSONObject.quote(settings) + "}");
		}
		// The reply text, or null, is passed straight to onPostExecute.
		result = nc.sendHttp2(NewUtitity.savedetail_url, params1);
		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog is closed before any parsing, so it disappears on every path, including a
		// null reply.
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);

				// optInt returns 0 when err is missing or not numeric, so a reply without err
				// falls through to the success branch.
				if (jo.optInt("err") == 12) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = Utility.Nickname_Check_Fail;
						handler.sendMessage(msg);
					}
				} else if (jo.optInt("err") == 13) {
					if (handler != null) {
						Message msg = new Message();
						msg.what = Utility.Nickname_Check_Repeat;
						handler.sendMessage(msg);
					}
				} else {
					// A missing key becomes an empty string; getString turns non-string JSON
					// values into text, and a JSON null into the text "null".
					birthday_ = jo.has("birthday") ? jo.getString("birthday")
							: "";
					gender_ = jo.has("gender") ? jo.getString("gender") : "";
					height_ = jo.has("height") ? jo.getString("height") : "";
					nickname_ = jo.has("nickname") ? jo.getString("nickname")
							: "";
					image = jo.has("image") ? jo.getString("image") : "";
					signature_ = jo.has("signature") ? jo.getString("signature") : "";
					weight_ = jo.has("weight") ? jo.getString("weight") : "";
					// Only nickname and signature have the text "null" mapped to empty, so neither
					// is stored as that word.
					nickname_ = nickname_.equals("null") ? "" : nickname_;
					signature_ = signature_.equals("null") ? "" : signature_;
					settings_=jo.has("settings") ? jo.getString("settings") : "";
					Log.e("gggggggggggggg", nickname_);
					// A field that is empty in the reply leaves the person's previous value in
					// place.
					if (birthday_ != null && !birthday_.equals("")) {
						Utility.PERSON.setBirthday(birthday_);
					}
					if (gender_ != null && !gender_.equals("")) {
						Utility.PERSON.setGender(gender_);
					}
					if (height_ != null && !height_.equals("")) {
						Utility.PERSON.setHeight(height_);
					}
					if (nickname_ != null && !nickname_.equals("")) {
						Utility.PERSON.setNickname(nickname_);
					}
					// When the reply has no image, the in-memory image and photo fall back to
					// "0.png".
					if (image != null && !image.equals("")) {
						Utility.PERSON.setImage(image);
						Utility.PERSON.setPhoto(image);//抽取image属性块，赋值给photo
					} else {
						Utility.PERSON.setImage("0.png");
						Utility.PERSON.setPhoto("0.png");
					}
					// The stored bitmap is replaced only when a Bitmap was passed to execute.
					if (bitmap_photo != null) {
						Utility.PERSON.setPhoto_bitmap(bitmap_photo);
					}
					if (signature_ != null && !signature_.equals("")) {
						Utility.PERSON.setSignature(signature_);
					}
					if (weight_ != null && !weight_.equals("")) {
						Utility.PERSON.setWeight(weight_);
					}
					if(settings_ != null && !settings_.equals("")){
						Utility.PERSON.setSettings(settings_);
					}
					SharedPreferences sharedPreferences;
					SharedPreferences.Editor editor;

					// Mode 0 is MODE_PRIVATE; commit writes synchronously on the UI thread before
					// the next file is edited.
					sharedPreferences = context.getSharedPreferences(
							"local_photo_save", 0);
					editor = sharedPreferences.edit();
					editor.putString("photo_local_save", image);
					editor.commit();

					sharedPreferences = context.getSharedPreferences(
							"local_login", 0);
					editor = sharedPreferences.edit();
					// The shared restart flag is set to 1 in memory and then persisted below.
					Utility.restart_login = 1;
					
					// Like PERSON, a field that is missing or empty in the reply keeps its previous
					// value in the preferences. The image keys store the raw reply value.
					editor.putInt("restart_login_local", Utility.restart_login);
					putIfNotEmpty(editor, "nickname_local", nickname_);
					editor.putString("image_local", image);
					editor.putString("photo_local", image);//抽取image属性块，赋值给photo
					putIfNotEmpty(editor, "birthday_local", birthday_);
					putIfNotEmpty(editor, "gender_local", gender_);
					putIfNotEmpty(editor, "height_local", height_);
					putIfNotEmpty(editor, "signature_local", signature_);
					putIfNotEmpty(editor, "weight_local", weight_);
					putIfNotEmpty(editor, "settings_local", settings_);
					editor.commit();

					// Success is reported only after both preference files have been committed.
					if (handler != null) {
						Message msg = new Message();
						msg.what = Utility.Save_Success;
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				// On a reply that is not valid JSON nothing is sent to the handler, so the caller
				// receives no outcome message.
				e.printStackTrace();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Skips null and empty values, so the key keeps whatever the preference file already holds.
	 */
	private static void putIfNotEmpty(SharedPreferences.Editor editor,
			String key, String value) {
		if (value != null && !value.equals("")) {
			editor.putString(key, value);
		}
	}

	/**
	 * Filled from the parsed reply in onPostExecute and used only there.
	 */
	String birthday_;
	String gender_;
	String height_;
	String nickname_;
	String image;
	String signature_;
	String weight_;
	String settings_;
}
