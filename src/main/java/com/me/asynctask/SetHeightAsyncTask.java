/*
 * Sends a profile edit to the server in the background and, unless the reply reports a nickname
 * error, overwrites the shared person record and the login preferences with the returned fields.
 * doInBackground adds gender, birthday, height, nickname and weight only when they differ from the
 * stored person, always adds uid, username and signature, and hands the handler to the connection
 * object before posting. onPostExecute closes the progress dialog, maps err 12 and 13 to nickname
 * failure and duplicate messages, and otherwise writes every returned field, empty or not, before
 * sending the save-success message.
 */
package com.me.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dialog.CustomProgressDialog;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetHeightAsyncTask extends AsyncTask<Object, Void, String> {

	private Handler handler = null;
	private String birthday = null;
	private String signature = null;
	private String height = null;
	private String sex = null;
	private String nickname = null;
	private String weight = null;
	private Context context = null;
	private NetConnect nc = null;
	private CustomProgressDialog progressDialog = null;
	Bitmap bitmap_photo;

	public SetHeightAsyncTask(Context context, NetConnect netConnect,
			CustomProgressDialog progressDialog, Handler handler,
			String birthday, String signature, String height, String sex,
			String nickname, String weight) {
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
	}

	protected String doInBackground(Object... params) {
		String result = null;

		// execute needs at least one argument, a Bitmap or null; it is kept for onPostExecute.
		bitmap_photo = (Bitmap) params[0];
		HashMap<String, String> params1 = new HashMap<String, String>();
		params1.put("uid", GetPerson.getInstance().getPerson(context)
				.getUid());
		params1.put("username", GetPerson.getInstance().getPerson(context)
				.getUsername());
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
		// The nickname, too, is sent only when it differs from the stored one, so an unchanged
		// nickname is never part of the request.
		if (!GetPerson.getInstance().getPerson(context).getNickname()
				.equals(nickname)) {
			params1.put("nickname", nickname);
		}
		params1.put("signature", signature);
		
		if (!GetPerson.getInstance().getPerson(context).getWeight()
				.equals(weight)) {
			params1.put("weight", weight);
		}
		// The handler is attached to the connection only when one was supplied.
		if (handler != null) {
			nc.setHandle(handler);
		}
		result = nc.sendHttp2(NewUtitity.save_profile_url, params1);
		return result;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (progressDialog.isShowing()) {
			progressDialog.cancel();
			progressDialog.dismiss();
		}
		if (result != null) {
			try {
				JSONObject jo = new JSONObject(result);

				// optInt yields 0 for a missing or non-numeric err, which takes the success
				// branch.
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
					// Missing keys become empty strings; a JSON null reads back as the text
					// "null".
					birthday_ = jo.has("birthday") ? jo.getString("birthday")
							: "";
					gender_ = jo.has("gender") ? jo.getString("gender") : "";
					height_ = jo.has("height") ? jo.getString("height") : "";
					nickname_ = jo.has("nickname") ? jo.getString("nickname")
							: "";
					image = jo.has("image") ? jo.getString("image") : "";
					signature_ = jo.has("signature") ? jo.getString("signature") : "";
					weight_ = jo.has("weight") ? jo.getString("weight") : "";
					// Only nickname and signature have the text "null" turned into an empty
					// string.
					nickname_ = nickname_.equals("null") ? "" : nickname_;
					signature_ = signature_.equals("null") ? "" : signature_;
					// Every field is written even when empty, so a field missing from the reply
					// clears the stored value; for example, a reply without height sets height to
					// "".
					Utility.PERSON.setBirthday(birthday_);
					Utility.PERSON.setGender(gender_);
					Utility.PERSON.setHeight(height_);
					Utility.PERSON.setNickname(nickname_);
					// The photo gets the raw image value, which may be empty, while the image
					// alone falls back to "0.png".
					Utility.PERSON.setPhoto(image);//抽取image属性块，赋值给photo
					if (image != null && !image.equals("")) {
						Utility.PERSON.setImage(image);
					} else {
						Utility.PERSON.setImage("0.png");
					}
					// The bitmap is replaced only when one was passed to execute.
					if (bitmap_photo != null) {
						Utility.PERSON.setPhoto_bitmap(bitmap_photo);
					}
					Utility.PERSON.setSignature(signature_);
					Utility.PERSON.setWeight(weight_);

					SharedPreferences sharedPreferences;
					SharedPreferences.Editor editor;

					// Mode 0 is MODE_PRIVATE; each commit finishes on the UI thread before the
					// next file is opened.
					sharedPreferences = context.getSharedPreferences(
							"local_photo_save", 0);
					editor = sharedPreferences.edit();
					editor.putString("photo_local_save", image);
					editor.commit();

					sharedPreferences = context.getSharedPreferences(
							"local_login", 0);
					editor = sharedPreferences.edit();
					Utility.restart_login = 1;
					
					editor.putInt("restart_login_local", Utility.restart_login);
					
					// As with the person record, each key is overwritten unconditionally, empty
					// values included.
					editor.putString("nickname_local", nickname_);
					editor.putString("image_local", image);
					editor.putString("photo_local", image);//抽取image属性块，赋值给photo
					editor.putString("birthday_local", birthday_);
					editor.putString("gender_local", gender_);
					editor.putString("height_local", height_);
					editor.putString("signature_local", signature_);
					editor.putString("weight_local", weight_);
					editor.commit();

					// Sent only after both preference files are committed.
					if (handler != null) {
						Message msg = new Message();
						msg.what = Utility.Save_Success;
						handler.sendMessage(msg);
					}
				}
			} catch (JSONException e) {
				// A reply that does not parse as JSON sends no message to the handler.
				e.printStackTrace();
				if (progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog.dismiss();
				}
			}
		}
	}

	String birthday_;
	String gender_;
	String height_;
	String nickname_;
	String image;
	String signature_;
	String weight_;
}
