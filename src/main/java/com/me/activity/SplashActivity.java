/*
 * Runs the launch screen: it applies the stored language to the resources before inflating the
 * layout, draws the background, records display metrics and then checks for a stored privacy
 * agreement. Disagreeing stores false and closes the screen. After agreement, a handler fires 1.5
 * s later; if the stored login flag is 1 it rebuilds the global Utility.PERSON from the
 * local_login preferences, loads the profile bitmap from storage or a background download, and
 * opens MainActivity, otherwise it waits another 2 s and opens LoginActivity. onDestroy drops
 * pending handler callbacks so a closed splash does not navigate.
 */
package com.me.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bean.PersonBean;
import com.dialog.PrivacyDialog;
import com.main.MainActivity;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;
import com.utils.ImageUtil;
import com.utils.Utility;
import com.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class SplashActivity extends Activity{
    private View linear;
    private Bitmap bm;
    /**
     * Profile values are copied from preferences into these fields before being set on
     * Utility.PERSON; photo stays readable by MyThread after the login step ends.
     */
    private String username_, password_ = "", nickname = "", state, country, province, city, gender,
            weight, signature, summary, interest,settings, level, runtime, times, distance, calories, height, birthday, regdate, photo,
            timestamp, uid, image,cover, email,  disease,  count, language;
    /**
     * photo_save is filled by setSavePhoto just before the download builds its URL.
     */
    String photo_save, username_tmp;
    private URL imageURls = null;
    private Locale locale;
    private SharedPreferences privacySharedPreferences = null;
    private String locale_language;
    private SharedPreferences sharedPreferences = null;
    boolean isConnectFaile = false;
    /**
     * Created on the main thread, so the delayed login step runs on the UI thread and can start
     * activities.
     */
    Handler connectHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.setTranslucentStatus(SplashActivity.this);
        sharedPreferences = getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        // The language must be applied before setContentView so the layout inflates with resources
        // of the chosen locale.
        language = sharedPreferences.getString("language", "default");
        switchLanguage(language);
        setContentView(R.layout.activity_splash);
        locale = Locale.getDefault();
        locale_language = locale.getLanguage();
        linear = findViewById(R.id.splash_id);
        bm = Utils.readBitMap(SplashActivity.this, R.drawable.huanyingye_bg);
        BitmapDrawable bmpDraw = new BitmapDrawable(getResources(), bm);
        linear.setBackground(bmpDraw);
        initDisplay();
        locale = Locale.getDefault();
        locale_language = locale.getLanguage();
        // Registered here and removed in onDestroy; onKeyDown relies on the same utility to end
        // the program.
        ActivityStackControlUtil.add(this);

        // The first launch, or any launch after a disagreement, shows the dialog; a stored
        // agreement goes straight to the login step.
        if (agreedPrivacy()) {
            restartLoginSet();
        } else {
            showPrivacyDialog();
        }
    }


    private boolean agreedPrivacy() {
        // Keeps the preferences in the field because the dialog callbacks write to it;
        // showPrivacyDialog relies on this having run first.
        privacySharedPreferences = getSharedPreferences("privacy_setting", Context.MODE_PRIVATE);
        return privacySharedPreferences.getBoolean("agreed", false);
    }

    private void showPrivacyDialog() {
        PrivacyDialog privacyDialog = new PrivacyDialog(this);
        privacyDialog.setListener(new PrivacyDialog.PrivacyDialogListener() {
            @Override
            public void onDisagree(Dialog dialog) {
                dialog.dismiss();
                // Stores false explicitly, so the dialog appears again on the next launch.
                privacySharedPreferences.edit().putBoolean("agreed", false).apply();
                finish();
            }

            @Override
            public void onAgree(Dialog dialog) {
                dialog.dismiss();
                privacySharedPreferences.edit().putBoolean("agreed", true).apply();
                // Agreement leads into the same delayed login step as a returning user.
                restartLoginSet();
            }

            @Override
            public void onPrivacyPolicyClicked(Dialog dialog) {
                // Opens the policy on top without dismissing the dialog, so the user comes back to
                // the same choice.
                Intent intent = new Intent(SplashActivity.this, PrivacyActivity.class);
                startActivity(intent);
            }
        });

        privacyDialog.show();
    }

    private void restartLoginSet() {
        connectHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fresh PersonBean replaces any earlier one even when no saved login exists.
                Utility.PERSON = new PersonBean();
                SharedPreferences sharedPreferences = getSharedPreferences("local_login", Context.MODE_PRIVATE);
                // A missing flag falls back to Utility.restart_login; only the value 1 counts as a
                // saved login.
                int f = sharedPreferences.getInt("restart_login_local", Utility.restart_login);
                if (f == 1) {
                    Utility.isLogin = true;
                    uid = sharedPreferences.getString("uid_local", "");
                    username_ = sharedPreferences.getString("username_local", "");
                    password_ = sharedPreferences.getString("password_local", "");
                    nickname = sharedPreferences.getString("nickname_local", "");
                    state = sharedPreferences.getString("state_local", "");
                    // These three have non-empty defaults, unlike the other text fields.
                    country = sharedPreferences.getString("country_local", "1");
                    province = sharedPreferences.getString("province_local", "295");
                    city = sharedPreferences.getString("city_local", "10000");
                    gender = sharedPreferences.getString("gender_local", "");
                    birthday = sharedPreferences.getString("birthday_local", "");
                    height = sharedPreferences.getString("height_local", "");
                    weight = sharedPreferences.getString("weight_local", "");
                    disease = sharedPreferences.getString("disease_local", "");
                    interest = sharedPreferences.getString("interest_local", "");
                    settings = sharedPreferences.getString("settings_local", "");
                    interest = sharedPreferences.getString("interest_local", "");
                    level = sharedPreferences.getString("level_local", "");
                    times = sharedPreferences.getString("times_local", "");
                    distance = sharedPreferences.getString("distance_local", "");
                    runtime = sharedPreferences.getString("runtime_local", "");
                    calories = sharedPreferences.getString("calories_local", "");
                    count = sharedPreferences.getString("count_local", "");
                    // image and photo default to "0.png", which the branch below treats as having
                    // no custom picture and maps to the bundled icon.
                    image = sharedPreferences.getString("image_local", "0.png");
                    cover = sharedPreferences.getString("cover_local", "");
                    signature = sharedPreferences.getString("signature_local", "");
                    summary = sharedPreferences.getString("summary_local", "");
                    timestamp = sharedPreferences.getString("timestamp_local", "");
                    regdate = sharedPreferences.getString("regdate_local", "");
                    photo = sharedPreferences.getString("photo_local", "0.png");
                    email = sharedPreferences.getString("email_local", "");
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
                    Utility.PERSON.setDisease(disease);
                    Utility.PERSON.setInterest(interest);
                    Utility.PERSON.setSettings(settings);
                    Utility.PERSON.setLevel(level);
                    Utility.PERSON.setTimes(times);
                    Utility.PERSON.setDistance(distance);
                    Utility.PERSON.setRuntime(runtime);
                    Utility.PERSON.setCalories(calories);
                    Utility.PERSON.setCount(count);
                    // With "0.png" the bundled icon is used; any other name is read from
                    // Utility.photo_SDcare at the 256 by 256 size passed to ImageUtil when the
                    // file exists, and is otherwise fetched on a background thread.
                    if (image != null && !image.equals("")) {
                        Utility.PERSON.setPhoto(image);
                        Utility.PERSON.setImage(image);
                        if (!image.equals("0.png")) {
                            File f1 = new File(Utility.photo_SDcare + image);
                            if (f1.exists()) {
                                Bitmap bm = ImageUtil.readBitmapAutoSize(Utility.photo_SDcare + image, 256, 256);
                                if (bm != null) {
                                    Utility.PERSON.setPhoto_bitmap(bm);
                                }
                            } else {
                                // MainActivity is started without waiting for this thread, so the
                                // bitmap may arrive after the main screen is showing.
                                new Thread(new MyThread()).start();
                            }
                        } else {
                            Utility.PERSON.setPhoto_bitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon1));
                        }
                    }
                    Utility.PERSON.setCover(cover);
                    Utility.PERSON.setSignature(signature);
                    Utility.PERSON.setSummary(summary);
                    Utility.PERSON.setTimestamp(timestamp);
                    Utility.PERSON.setRegdate(regdate);
                    // setPhoto was given image above; this call overwrites it with the separate
                    // photo value.
                    Utility.PERSON.setPhoto(photo);
                    Utility.PERSON.setEmail(email);
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else {
                    // An alpha from 1.0 to 1.0 changes nothing on screen; it serves as a 2 second
                    // timer whose end opens the login screen.
                    AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 1.0f);
                    alphaAni.setDuration(2000);
                    linear.startAnimation(alphaAni);
                    alphaAni.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            jumpToActivityWithUid(LoginActivity.class);
                            finish();
                        }
                    });
                }
            }
        }, 1500);
    }

    /**
     * Starts the given activity with no extras.
     */
    private void jumpToActivityWithUid(Class<?> activityClass) {
        Intent intent = new Intent(SplashActivity.this, activityClass);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the splash ends the whole program through ActivityStackControlUtil instead of
        // only closing this screen, and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityStackControlUtil.finishProgram();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed login step, so leaving the splash within 1.5 s stops it from
        // opening another screen.
        connectHandler.removeCallbacksAndMessages(null);
        ActivityStackControlUtil.remove(this);
    }

    /**
     * Maps the stored code to a locale; a code outside this list leaves the configuration's
     * current locale unchanged before updateConfiguration applies it.
     */
    protected void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // "default" uses the device locale; the two Chinese codes choose simplified or
        // traditional.
        if (language.equals("en"))
            config.locale = Locale.ENGLISH;
        else if (language.equals("zh_rCn"))
            config.locale = Locale.SIMPLIFIED_CHINESE;
        else if (language.equals("default"))
            config.locale = Locale.getDefault();
        else if (language.equals("zh_rTW"))
            config.locale = Locale.TRADITIONAL_CHINESE;
        else if (language.equals("es"))
            config.locale = new Locale("es");
        else if (language.equals("pt"))
            config.locale = new Locale("pt");
        else if (language.equals("de"))
            config.locale = new Locale("de");
        else if (language.equals("fr"))
            config.locale = Locale.FRENCH;
        else if (language.equals("ru"))
            config.locale = new Locale("ru");
        else if (language.equals("ja"))
            config.locale = Locale.JAPANESE;
        resources.updateConfiguration(config, dm);
    }

    private void initDisplay() {
        // Stores screen metrics in the static Utility.dm for other classes to read.
        Utility.dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(Utility.dm);
    }

    private void setSavePhoto() {
        SharedPreferences sharedPreferences = getSharedPreferences("local_photo_save",
                Context.MODE_PRIVATE);
        // Falls back to "0.png" when no photo name was saved.
        photo_save = sharedPreferences.getString("photo_local_save", "0.png");

    }

    /**
     * Runs off the main thread: it downloads the profile picture, stores it through
     * ImageUtil.setPhoto under the photo name and puts it on Utility.PERSON.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            try {
                setSavePhoto();
                // The query combines Utility.photo_url with the saved photo name read by
                // setSavePhoto.
                imageURls = new URL("https://oldapi.treadmill.example/interface/"+Utility.photo_url
                        +"&image="+photo_save);
                URLConnection con = imageURls.openConnection();
                con.connect();
                InputStream is = con.getInputStream();
                Bitmap bm;
                // The stream is closed even when decoding throws.
                try {
                    bm = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
                // decodeStream returns null for data it cannot decode, and then the bundled icon
                // is stored and used instead.
                if (bm != null && !bm.equals("")) {
                    ImageUtil.setPhoto(photo, bm);
                    Utility.PERSON.setPhoto_bitmap(bm);
                } else {
                    ImageUtil.setPhoto(photo, BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon1));
                    Utility.PERSON.setPhoto_bitmap(BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon1));
                }

            } catch (MalformedURLException e) {
                // Network failures are only logged; the person keeps whatever bitmap it had,
                // possibly none.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
