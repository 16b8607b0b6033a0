/*
 * Registers an account on a background thread and, back on the main thread, reacts to the server's
 * JSON reply. doInBackground reads the trimmed account and password from two EditTexts and posts
 * them with a fixed appkey to NewUtitity.newRegister_Email through NetConnect.sendHttp2.
 * onPostExecute maps codes 1100, 1101 and 1102 to toasts posted on connectHandler; each toast step
 * also closes the progress dialog and cancels the shared timer. Any other reply is read as a
 * result array whose first object fills Utility.PERSON. Only when that object has newuser equal to
 * 1 is the profile saved to "local_login" and RegisterActivity.SUCCESS sent to myHandler with the
 * settings string.
 */
package com.me.asynctask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import com.bean.PersonBean;
import com.dialog.CustomProgressDialog;
import com.me.activity.RegisterActivity;
import com.sunny.R;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.HashMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The timer is shared with the caller. This task cancels it and drops its own reference on the
 * code and exception paths, but leaves it running on the success path.
 */
public class RegisterAsyncTask extends AsyncTask<Void, Void, String> {
    private EditText account_et;
    private EditText password_et;

    private NetConnect mConnect = null;
    private CustomProgressDialog mProgressDialog = null;

    /**
     * Parsed reply, assigned in onPostExecute and visible within the package.
     */
    JSONObject jsonobj = null;

    /**
     * Stays 0 unless the first result object carries newuser. Only the value 1 leads to saving the
     * profile and sending the SUCCESS message.
     */
    private int newuser = 0;

    private Context context;
    private Handler myHandler;

    /**
     * Each profile field starts as "". It is overwritten from the matching key of the first result
     * object, or set back to "" when that key is missing.
     */
    private String uid = "", username_ = "", birthday = "", gender = "",
            nickname = "", password_ = "", state = "", country = "",
            province = "", city = "", height = "", weight = "", disease = "",
            interest = "", settings = "", level = "", times = "", distance = "",
            image = "", signature = "", summary = "", calories = "", count = "",
            runtime = "", cover = "", timestamp = "", regdate = "", photo = "",
            email = "";

    /**
     * Handler that receives the code-specific toasts. The 1 ms delay queues them as later messages
     * on that handler's thread instead of running them inline.
     */
    private Handler connectHandler;

    /**
     * Reply code, which stays null unless the reply has a code key. A reply without one goes to
     * the result branch.
     */
    String code = null;
    /**
     * Cancelled, purged and set to null by the error paths, so it cannot be used again after one
     * of them has run.
     */
    private Timer timer;

    /**
     * Keeps references to the EditTexts rather than to their text, so the values are read when
     * doInBackground runs, not when the task is built.
     */
    public RegisterAsyncTask(Context context, NetConnect mConnect,
            EditText account_et, EditText password_et,
            CustomProgressDialog mProgressDialog, Handler connectHandler,
            Timer timer, Handler myHandler) {
        this.context = context;
        this.mConnect = mConnect;
        this.account_et = account_et;
        this.password_et = password_et;
        this.mProgressDialog = mProgressDialog;
        this.connectHandler = connectHandler;
        this.timer = timer;
        this.myHandler = myHandler;
    }

    @Override
    protected String doInBackground(Void... params) {
        String account = account_et.getText().toString().trim();
        String password = password_et.getText().toString().trim();
        HashMap<String, String> params2;
        params2 = new HashMap<String, String>();
        params2.put("password", password);
        params2.put("username", account);
        params2.put("appkey", "sunny");
        // Blocking request. A null result makes onPostExecute do nothing at all.
        String result_register = mConnect.sendHttp2(NewUtitity.newRegister_Email,
                params2);
        // the result carries the password, so only its arrival is logged
        Log.i("iiiiiregister_result", result_register == null ? "null" : "received");
        return result_register;
    }

    @Override
    protected void onPostExecute(String register_result) {
        super.onPostExecute(register_result);
        // A null reply leaves the dialog and the timer untouched.
        if (register_result != null) {
            try {
                // A parse failure here, or any exception below, lands in the final catch. That
                // catch closes the dialog, cancels the timer and shows the generic error toast.
                jsonobj = new JSONObject(register_result);
                if (jsonobj.has("code")) {
                    code = jsonobj.getString("code");
                }
                // Each of the three recognised codes shows its own message, closes the dialog and
                // stops the timer; they differ only in the string resource. Code 1101 shows
                // password_small_large.
                if (code != null && code.equals("1101")) {
                    connectHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.password_small_large, Toast.LENGTH_LONG)
                                    .show();
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                                mProgressDialog.dismiss();
                            }
                            // The inner class writes the outer timer field, so after this runs a
                            // later null check on timer would see null.
                            timer.cancel();
                            timer.purge();
                            timer = null;
                        }
                    }, 1);

                } else if (code != null && code.equals("1102")) {
                    connectHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.already_bind, Toast.LENGTH_LONG).show();
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                                mProgressDialog.dismiss();
                            }
                            timer.cancel();
                            timer.purge();
                            timer = null;

                        }
                    }, 1);

                } else if (code != null && code.equals("1100")) {

                    connectHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context, R.string.not_phone_or_email, Toast.LENGTH_LONG)
                            .show();
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                                mProgressDialog.dismiss();
                            }
                            timer.cancel();
                            timer.purge();
                            timer = null;
                            
                        }
                    }, 1);

                }

                else if (jsonobj != null) {
                    // getJSONArray throws if result is missing or is not an array, so the null
                    // check always passes. getJSONObject(0) throws on an empty array. Both
                    // failures go to the catch block.
                    JSONArray json_result = jsonobj.getJSONArray("result");
                    if (json_result != null) {
                        JSONObject data_json = json_result.getJSONObject(0);
                        uid = data_json.has("uid") ? data_json.getString("uid")
                                : "";
                        username_ = data_json.has("username") ? data_json
                                .getString("username") : "";
                        password_ = data_json.has("password") ? data_json
                                .getString("password") : "";
                        nickname = data_json.has("nickname") ? data_json
                                .getString("nickname") : "";
                        state = data_json.has("state") ? data_json
                                .getString("state") : "";
                        country = data_json.has("country") ? data_json
                                .getString("country") : "";
                        province = data_json.has("province") ? data_json
                                .getString("province") : "";
                        city = data_json.has("city") ? data_json
                                .getString("city") : "";
                        gender = data_json.has("gender") ? data_json
                                .getString("gender") : "";
                        birthday = data_json.has("birthday") ? data_json
                                .getString("birthday") : "";
                        height = data_json.has("height") ? data_json
                                .getString("height") : "";
                        weight = data_json.has("weight") ? data_json
                                .getString("weight") : "";
                        disease = data_json.has("disease") ? data_json
                                .getString("disease") : "";
                        distance = data_json.has("distance") ? data_json
                                .getString("distance") : "";
                        interest = data_json.has("interest") ? data_json
                                .getString("interest") : "";
                        settings = data_json.has("settings") ? data_json
                                .getString("settings") : "";
                        level = data_json.has("level") ? data_json
                                .getString("level") : "";
                        times = data_json.has("times") ? data_json
                                .getString("times") : "";
                        distance = data_json.has("distance") ? data_json
                                .getString("distance") : "";
                        runtime = data_json.has("runtime") ? data_json
                                .getString("runtime") : "";
                        calories = data_json.has("calories") ? data_json
                                .getString("calories") : "";
                        count = data_json.has("count") ? data_json
                                .getString("count") : "";
                        image = data_json.has("image") ? data_json
                                .getString("image") : "";
                        cover = data_json.has("cover") ? data_json
                                .getString("cover") : "";
                        signature = data_json.has("signature") ? data_json
                                .getString("signature") : "";
                        summary = data_json.has("summary") ? data_json
                                .getString("summary") : "";
                        regdate = data_json.has("regdate") ? data_json
                                .getString("regdate") : "";
                        timestamp = data_json.has("timestamp") ? data_json
                                .getString("timestamp") : "";
                        photo = data_json.has("photo") ? data_json
                                .getString("photo") : "";
                        email = data_json.has("email") ? data_json
                                .getString("email") : "";

                        // 判断新用户
                        if (data_json.has("newuser")) {
                            // getInt accepts a number or a numeric string. Any other value throws
                            // into the catch block.
                            newuser = data_json.getInt("newuser");
                        }
                        Log.i("iiiiiinewuser", "11111");
                        // PERSON is replaced and filled whatever newuser is, so a reply whose
                        // newuser is not 1 still changes the in-memory profile.
                        Utility.PERSON = new PersonBean();
                        Utility.PERSON.setUid(uid);
                        Utility.PERSON.setNickname(nickname);
                        Utility.PERSON.setUsername(username_);
                        Utility.PERSON.setPassword(password_);
                        Utility.PERSON.setState(state);
                        Utility.PERSON.setCountry(country);
                        Utility.PERSON.setProvince(province);
                        Utility.PERSON.setCity(city);
                        Utility.PERSON.setBirthday(birthday);
                        Utility.PERSON.setGender(gender);
                        Utility.PERSON.setHeight(height);
                        Utility.PERSON.setWeight(weight);
                        //疾病
                        Utility.PERSON.setDisease(disease);
                        // 爱好
                        Utility.PERSON.setInterest(interest);
                        Utility.PERSON.setSettings(settings);
                        Utility.PERSON.setLevel(level);
                        Utility.PERSON.setTimes(times);
                        Utility.PERSON.setDistance(distance);
                        Utility.PERSON.setRuntime(runtime);
                        Utility.PERSON.setCalories(calories);
                        Utility.PERSON.setCount(count);
                        // An empty image name becomes "0.png", here and in the saved preferences.
                        if (image != null && !image.equals("")) {
                            Utility.PERSON.setImage(image);
                        } else {
                            Utility.PERSON.setImage("0.png");
                        }

                        Utility.PERSON.setCover(cover);
                        Utility.PERSON.setSignature(signature);
                        // 总结
                        Utility.PERSON.setSummary(summary);
                        Utility.PERSON.setTimestamp(timestamp);
                        Utility.PERSON.setRegdate(regdate);
                        Utility.PERSON.setPhoto(photo);
                        // email
                        Utility.PERSON.setEmail(email);
                        // Only newuser == 1 logs the user in and reports success. Any other value
                        // returns with the dialog still showing and the timer still running.
                        if (newuser == 1) {
                            Utility.isLogin = true;
                            Log.i("iiiiiinewuser", "222222");
                            // 保存到用户本地
                            SharedPreferences preferences = context.getSharedPreferences("local_login",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            Utility.restart_login = 1;

                            editor.putString("uid_local", uid);
                            editor.putString("username_local", username_);
                            editor.remove("password_local"); // no password is kept on the device
                            editor.putString("nickname_local", nickname);
                            editor.putString("state_local", state);
                            editor.putString("province_local", province);
                            editor.putString("city_local", city);
                            editor.putString("country_local", country);
                            editor.putString("birthday_local", birthday);
                            editor.putString("gender_local", gender);
                            editor.putString("height_local", height);
                            editor.putString("weight_local", weight);
                            editor.putString("interest_local", interest);
                            editor.putString("settings_local", settings);
                            editor.putString("level_local", level);
                            editor.putString("times_local", times);
                            editor.putString("distance_local", distance);
                            editor.putString("runtime_local", runtime);
                            editor.putString("calories_local", calories);
                            editor.putString("count_local", count);
                            if (image != null && !image.equals("")) {
                                editor.putString("image_local", image);
                            } else {
                                editor.putString("image_local", "0.png");
                            }
                            editor.putString("cover_local", cover);
                            editor.putString("summary_local", summary);
                            editor.putString("signature_local", signature);
                            editor.putString("timestamp_local", timestamp);
                            editor.putString("regdate_local", regdate);
                            editor.putString("photo_local", photo);
                            editor.putString("email_local", email);
                            // commit is synchronous, so the stored profile is in place before
                            // SUCCESS reaches myHandler.
                            editor.commit();
                            Log.i("iiiiiinewuser", "3333333");
                            
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.cancel();
                                mProgressDialog.dismiss();
                            }
                            // The settings string travels as message.obj, and the what value
                            // RegisterActivity.SUCCESS identifies the message to myHandler.
                            Message message = new Message();
                            message.what = RegisterActivity.SUCCESS;
                            message.obj = settings;
                            myHandler.sendMessage(message);
                        }
                    }

                }
            } catch (Exception e) {
                // Catches JSON errors and any runtime exception from the steps above, including a
                // failure while reading result or newuser.
                e.printStackTrace();
                Log.i("iiiii", e.toString());

                if (mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                    mProgressDialog.dismiss();
                }
                // The null check covers a timer that was passed in as null or was already cleared
                // on this task.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT)
                        .show();
            }

        }
    }
}
