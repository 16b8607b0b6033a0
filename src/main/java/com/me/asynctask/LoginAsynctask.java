/*
 * Signs a user in on a background thread and, back on the main thread, turns the server's JSON
 * reply into the shared Utility.PERSON profile. doInBackground posts the account, the password and
 * a fixed appkey through NetConnect.sendHttp2 and hands the raw reply string to onPostExecute. A
 * reply carrying uid fills PERSON and picks a profile bitmap from local storage, from Volley or
 * from a bundled drawable. It then saves the profile to the "local_login" preferences, starts
 * MainActivity, broadcasts "Login" and finishes the calling Activity. A reply carrying err shows a
 * toast instead, and the static isConnectFaile flag records whether a non-empty reply came back.
 */
package com.me.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bean.PersonBean;
import com.dialog.CustomProgressDialog;
import com.main.MainActivity;
import com.sunny.R;
import com.utils.ImageUtil;
import com.utils.NetConnect;
import com.utils.Utility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance runs once, as with any AsyncTask. The context passed in must be an Activity,
 * because a successful login casts it to Activity in order to finish it.
 */
public class LoginAsynctask extends AsyncTask<Void, Void, String> {
    /**
     * Static, so every task instance shares it and outside code can read it. The constructor seeds
     * it and doInBackground sets it true before the request. onPostExecute clears it only when a
     * non-empty reply arrives, so a null or empty reply leaves it true.
     */
    public static boolean isConnectFaile = false;
    private String account_et;
    private String password_et;
    private NetConnect netConnect;
    private CustomProgressDialog progressDialog = null;
    private JSONObject jsonobj;
    private Context context;

    /**
     * Profile values parsed from the reply. Each holds the string under the JSON key of the same
     * name, or "" when that key is absent, and each is copied into Utility.PERSON and, for most of
     * them, into the preferences.
     */
    private String uid, username_, birthday, gender, nickname, password_,
            state, country, province, city, height, weight, disease, interest,
            settings, level, times, distance, image, calories, count, runtime,
            cover, signature, timestamp, regdate, photo, summary, email;
    /**
     * Volley image loader, used only when the profile image is not already present in the local
     * photo directory.
     */
    private ImageLoader loader;

    /**
     * Stores its arguments and overwrites the shared static isConnectFaile with the given value.
     * The progress dialog may or may not be showing, because onPostExecute closes it only if it
     * is.
     */
    public LoginAsynctask(Context context, boolean isConnectFaile,
            String username, String password, NetConnect netConnect,
            CustomProgressDialog progressDialog, ImageLoader loader) {
        this.context = context;
        LoginAsynctask.isConnectFaile = isConnectFaile;
        this.account_et = username;
        this.password_et = password;
        this.netConnect = netConnect;
        this.progressDialog = progressDialog;
        this.loader = loader;
    }

    /**
     * Runs off the main thread. The returned string is the full reply body, which onPostExecute
     * parses as JSON, and is not only an error text.
     */
    @Override
    protected String doInBackground(Void... params) {
        // Set before the request, so the flag reads as failed until onPostExecute sees a non-empty
        // reply.
        isConnectFaile = true;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("username", account_et);
        param.put("password", password_et);
        param.put("appkey", "sunny");
        // Blocking call. A null or empty result is treated by onPostExecute as no reply at all.
        String err = netConnect.sendHttp2(Utility.Login_url, param);
        return err;
    }

    @Override
    protected void onPostExecute(String err_result) {
        super.onPostExecute(err_result);
        // A null or empty reply skips everything below, so the flag stays true and the progress
        // dialog is left as it is.
        if (err_result != null && !err_result.equals("")) {
            // the response carries the password, so only its arrival is logged
            Log.i("iiiiLogin", "response received");
            isConnectFaile = false;
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            try {
                // A body that is not valid JSON throws here and is reported with the generic error
                // toast at the bottom of this method.
                jsonobj = new JSONObject(err_result);
                // The presence of uid alone marks a successful login. A reply that has neither uid
                // nor err passes through with nothing shown.
                if (jsonobj.has("uid")) {
                    try {
                        // A fresh PersonBean replaces any previous profile before it is filled, so
                        // fields that are missing from this reply do not carry over from an
                        // earlier user.
                        Utility.PERSON = new PersonBean();

                        // 获取用户的信息
                        uid = jsonobj.has("uid") ? jsonobj.getString("uid")
                                : "";
                        username_ = jsonobj.has("username") ? jsonobj
                                .getString("username") : "";
                        password_ = jsonobj.has("password") ? jsonobj
                                .getString("password") : "";
                        nickname = jsonobj.has("nickname") ? jsonobj
                                .getString("nickname") : "";
                        state = jsonobj.has("state") ? jsonobj
                                .getString("state") : "";
                        country = jsonobj.has("country") ? jsonobj
                                .getString("country") : "";
                        province = jsonobj.has("province") ? jsonobj
                                .getString("province") : "";
                        city = jsonobj.has("city") ? jsonobj
                                .getString("city") : "";
                        gender = jsonobj.has("gender") ? jsonobj
                                .getString("gender") : "";
                        birthday = jsonobj.has("birthday") ? jsonobj
                                .getString("birthday") : "";
                        height = jsonobj.has("height") ? jsonobj
                                .getString("height") : "";
                        weight = jsonobj.has("weight") ? jsonobj
                                .getString("weight") : "";
                        distance = jsonobj.has("distance") ? jsonobj
                                .getString("distance") : "";
                        disease = jsonobj.has("disease") ? jsonobj
                                .getString("disease") : "";
                        interest = jsonobj.has("interest") ? jsonobj
                                .getString("interest") : "";
                        settings = jsonobj.has("settings") ? jsonobj
                                .getString("settings") : "";
                        level = jsonobj.has("level") ? jsonobj
                                .getString("level") : "";
                        times = jsonobj.has("times") ? jsonobj
                                .getString("times") : "";
                        distance = jsonobj.has("distance") ? jsonobj
                                .getString("distance") : "";
                        runtime = jsonobj.has("runtime") ? jsonobj
                                .getString("runtime") : "";
                        calories = jsonobj.has("calories") ? jsonobj
                                .getString("calories") : "";
                        count = jsonobj.has("count") ? jsonobj
                                .getString("count") : "";
                        image = jsonobj.has("image") ? jsonobj
                                .getString("image") : "";
                        cover = jsonobj.has("cover") ? jsonobj
                                .getString("cover") : "";
                        signature = jsonobj.has("signature") ? jsonobj
                                .getString("signature") : "";
                        summary = jsonobj.has("summary") ? jsonobj
                                .getString("summary") : "";
                        regdate = jsonobj.has("regdate") ? jsonobj
                                .getString("regdate") : "";
                        timestamp = jsonobj.has("timestamp") ? jsonobj
                                .getString("timestamp") : "";
                        photo = jsonobj.has("photo") ? jsonobj
                                .getString("photo") : "";
                        email = jsonobj.has("email") ? jsonobj
                                .getString("email") : "";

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
                        // An empty image name becomes "0.png" on PERSON. The local image field
                        // still holds "", and that empty value selects the bundled drawable
                        // further down.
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

                        // Set before the image and preference steps, so an exception later in this
                        // block still leaves isLogin true.
                        Utility.isLogin = true;
                        if(!image.equals("")){
                            // A stored file is used only if the name resolves inside the photo
                            // directory and the file exists there. It is then decoded with a 256
                            // by 256 bound. Any other name is fetched from Utility.LoadImage
                            // followed by the name.
                            if (isInsidePhotoDir(image)
                                    && new File(Utility.photo_SDcare + image)
                                    .exists()) {
                                Log.i("iiiii", "77777");
                                Bitmap bitmap = ImageUtil.getPhoto(Utility.photo_SDcare + image, 256,
                                        256);
                                Utility.PERSON.setPhoto_bitmap(bitmap);
                            } else {
                                Log.i("iiiiiimage", Utility.LoadImage + image);
                                // Volley calls onResponse at once, with a null bitmap when the
                                // image is not cached, and calls it again when the download
                                // finishes, so the null check skips that first call. Because
                                // PERSON is static, the bitmap may arrive after this Activity has
                                // finished and MainActivity has started.
                                loader.get(Utility.LoadImage + image,
                                        new ImageLoader.ImageListener() {
                                            
                                            @Override
                                            public void onResponse(ImageLoader.ImageContainer container,
                                                    boolean isImmediate) {
                                                Log.i("iiiiiarg0.getBitmap()", container.getBitmap()+"");
                                                if(container.getBitmap()!=null){
                                                    // Only names that resolve inside the photo directory
                                                    // are written to disk. A name like "../x.png" is
                                                    // still shown in memory but never saved outside that
                                                    // directory.
                                                    if (isInsidePhotoDir(image)) {
                                                        ImageUtil.setPhoto(image, container.getBitmap());
                                                    }
                                                    Utility.PERSON.setPhoto_bitmap(container.getBitmap());
                                                }
                                            }
                                            
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                            }
                                        });
                            }
                        }else{
                            // With no image name at all, the bundled icon1 drawable is decoded as
                            // the photo.
                            Utility.PERSON.setPhoto_bitmap(BitmapFactory.decodeResource(
                                    context.getResources(), R.drawable.icon1));
                        }
                        // 保存到用户本地
                        SharedPreferences preferences = context
                                .getSharedPreferences("local_login",
                                        context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        Utility.restart_login = 1;
                        editor.putInt("restart_login_local", Utility.restart_login);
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
                        // Uses the same fallback as PERSON, so the saved image name is never
                        // empty.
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
                        // commit writes synchronously, so the values are stored before
                        // MainActivity is started on the next lines.
                        editor.commit();
                        
                        // Starts MainActivity, broadcasts the "Login" action, then finishes the
                        // caller. If context is not an Activity, the cast throws, and the catch
                        // below only prints that exception.
                        Intent intent = new Intent(context, MainActivity.class);
                        context.startActivity(intent);
                        Intent intent2 = new Intent("Login");
                        context.sendBroadcast(intent2);
                        ((Activity) context).finish();

                    } catch (Exception e) {
                        // Any failure while filling or saving the profile is only printed. The
                        // calling screen stays open and no message is shown.
                        e.printStackTrace();
                    }
                } else if (jsonobj.has("err")) {
                    try {
                        // A rejected login clears isLogin. The err text is matched by substring in
                        // the order 2, 3, 4, so only the first match is shown: "23" shows only the
                        // user-does-not-exist message. A value containing none of the three shows
                        // nothing.
                        Utility.isLogin = false;
                        String err = jsonobj.getString("err");

                        if (err != null && !err.equals("")) {
                            if (err.contains("2")) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.user_does_not_exist),
                                        Toast.LENGTH_LONG).show();
                            } else if (err.contains("3")) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.wrong_password),
                                        Toast.LENGTH_LONG).show();
                            } else if (err.contains("4")) {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(
                                                R.string.login_username_not_email),
                                        Toast.LENGTH_LONG).show();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } catch (JSONException e) {
                // Reached only when the reply is not valid JSON, because exceptions in the
                // branches above are caught inside those branches.
                e.printStackTrace();
                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Resolves Utility.photo_SDcare plus name to a canonical path, removing "." and ".." and
     * following symbolic links, then checks that the result still lies under the photo directory.
     * With a base of /a/photo, "x.png" gives /a/photo/x.png and returns true, while "../y.png"
     * gives /a/y.png and returns false.
     */
    private static boolean isInsidePhotoDir(String name) {
        try {
            String basePath = new File(Utility.photo_SDcare).getCanonicalPath();
            // The trailing separator keeps a base of /a/photo from accepting /a/photos/x.png
            // through a plain prefix match.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(Utility.photo_SDcare + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory, which sends the
            // caller to the network load and skips the disk write.
            return false;
        }
    }

}
