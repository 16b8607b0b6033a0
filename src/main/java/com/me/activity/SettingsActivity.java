/*
 * Shows the settings screen. It fills its switches and rows from SetupUtil and the language
 * preferences, shows the combined size of the cache and files directories, and sends every row
 * click through one onClick. Clearing storage asks for confirmation, deletes the contents of both
 * directories and recomputes the size. An update check starts only when NetConnect reports the
 * network open and available: a background ServiceCode task parses the reply into the shared
 * updateModel field, and onPostExecute compares its version with the installed one and picks the
 * dialog text from the stored language choice.
 */
package com.me.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.SwitchButton;
import com.dialog.UpdateManagerDialog;
import com.me.model.UpdateManager;
import com.me.model.UpdateModel;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DisplayUtil;
import com.utils.FileUtils;
import com.utils.NetConnect;
import com.utils.SetupUtil;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as its own click and switch listener; both handlers tell views apart by reference, so every
 * view must be assigned in findByID before a listener can fire.
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    /**
     * Written by the background task and read on the UI thread in onPostExecute; a check whose
     * reply is null leaves the model from an earlier check in place.
     */
    private UpdateModel updateModel;
    private TextView version_number;
    private NetConnect netConnect;
    private SetupUtil setupUtil;
    private LinearLayout check_updates, wipe_cache_linear, about_linear_linear,
            return_btn, score_linear,language_setting;
    private SwitchButton highlight_switch, englishUnit_switch;
    private Locale locale;
    /**
     * language_spf holds the stored choice and locale_language the device language code; both are
     * read once in onCreate, so a choice made later on another screen is not seen until this
     * activity is created again.
     */
    private String locale_language,language_spf;
    /**
     * Static, so it outlives the activity and is replaced on each onCreate.
     */
    private static SharedPreferences languageSharedPreferences;
    private static SharedPreferences.Editor languageEditor;
    /**
     * Both directories are counted and cleared together as one cache figure.
     */
    private File mCacheDir,  mFileDir;
    private TextView wipe_cache_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        ActivityStackControlUtil.add(this);
        DisplayUtil.initSystemBar(SettingsActivity.this);
        netConnect = new NetConnect(this);
        setupUtil = new SetupUtil(this);
        languageSharedPreferences = getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        // The "default" fallback is what onPostExecute treats as following the device language.
        language_spf=languageSharedPreferences.getString("language","default");
        locale = Locale.getDefault();
        locale_language = locale.getLanguage();
        // findByID must run before refresh, because refresh reads the directories and the size
        // text view that findByID assigns.
        findByID();
        refresh();
    }

    private void findByID() {
        mCacheDir = getCacheDir();
        mFileDir = getFilesDir();
        check_updates = (LinearLayout) findViewById(R.id.check_updates);
        check_updates.setOnClickListener(this);
        version_number = (TextView) findViewById(R.id.version_number);
        // If the package lookup fails, the label shows with an empty suffix.
        version_number.setText(
                getResources().getString(R.string.version_number) + getVersionName(this));
        highlight_switch = (SwitchButton) findViewById(R.id.highlight_switch);
        highlight_switch.setChecked(setupUtil.isHighlight());
        englishUnit_switch = (SwitchButton) findViewById(R.id.englishUnit_switch);
        englishUnit_switch.setChecked(setupUtil.isEnglishUnit());
        return_btn = (LinearLayout) findViewById(R.id.back_btn);
        return_btn.setOnClickListener(this);
        about_linear_linear = (LinearLayout) findViewById(R.id.about);
        about_linear_linear.setOnClickListener(this);
        wipe_cache_tv = (TextView) findViewById(R.id.cache_count);
        wipe_cache_linear = (LinearLayout) findViewById(R.id.wipe_cache_setting_linear);
        wipe_cache_linear.setOnClickListener(this);
        score_linear = (LinearLayout) findViewById(R.id.about_score_linear);
        score_linear.setOnClickListener(this);
        language_setting = (LinearLayout) findViewById(R.id.language_setting);
        language_setting.setOnClickListener(this);
        // Listeners are attached only after the initial states are set, so restoring the saved
        // states does not fire onCheckedChanged and flip the stored values.
        highlight_switch.setOnCheckedChangeListener(this);
        englishUnit_switch.setOnCheckedChangeListener(this);
    }

    private void refresh() {
        String cache;
        // Adds the byte lengths of both directories and formats the total once; for example 1000
        // and 2000 bytes are shown as a single 3000-byte figure.
        cache = FileUtils.size(FileUtils.getFileLen(mCacheDir)+FileUtils.getFileLen(mFileDir));
        wipe_cache_tv.setText(cache);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the add in onCreate so the activity stack no longer holds this screen.
        ActivityStackControlUtil.remove(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields set in findByID.
        if (v == return_btn) {
            finish();
        } else if (v == about_linear_linear) {
            startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
        } else if (v == wipe_cache_linear) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
            builder.setMessage(getResources().getString(R.string.Sure_clear_cache));
            builder.setPositiveButton(getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Files are deleted only after the user confirms; refresh then
                            // recomputes the size so the row shows what remains.
                            FileUtils.delFilesFromPath(mCacheDir);
                            FileUtils.delFilesFromPath(mFileDir);
                            refresh();
                            Toast.makeText(SettingsActivity.this,
                                    getResources().getString(R.string.empty_cache), Toast.LENGTH_SHORT).show();
                        }
                    });
            // Cancel does nothing beyond the dialog's own dismissal.
            builder.setNegativeButton(getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } else if (v == score_linear) {
            startActivity(new Intent(SettingsActivity.this, PrivacyActivity.class));
        } else if (v == language_setting) {
            startActivity(new Intent(SettingsActivity.this, LanguageSettingsActivity.class));
        } else if (v == check_updates) {
            // Without an open and available network the click is ignored with no message.
            if (netConnect.isNetOpen() && netConnect.isNetAvailable()) {
                UpdateManager.cancelUpdate = false;
                // The task takes no arguments; its outcome travels through the updateModel field
                // rather than the return value.
                new ServiceCode().execute();
            }
        }
    }

    /**
     * Inner class so it can use netConnect and write updateModel of the enclosing activity;
     * doInBackground always returns null, so onPostExecute works only from the field.
     */
    class ServiceCode extends AsyncTask<String, String, String> {
        String result = "";

        @Override
        protected String doInBackground(String... arg) {
            // The relative path is resolved by NetConnect.sendHttp; a null reply skips parsing
            // entirely.
            result = netConnect.sendHttp("version.php?name=sunny", null);
            if (result != null) {
                try {
                    // The model is created before parsing. A reply that fails partway leaves no
                    // model. Every JSON key is optional.
                    updateModel = new UpdateModel();
                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.has("date")) {
                        String date = jsonObject.getString("date");
                        updateModel.setDate(date);
                    }
                    if (jsonObject.has("version")) {
                        String version = jsonObject.getString("version");
                        updateModel.setVersionName(version);
                    }
                    if (jsonObject.has("update")) {
                        String update = jsonObject.getString("update");
                        updateModel.setUpdate(update);
                    }
                    if (jsonObject.has("file")) {
                        String file = jsonObject.getString("file");
                        updateModel.setFile(file);
                    }

                } catch (Exception e) {
                    updateModel = null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Null when no check has received a reply or the latest reply could not be parsed; a reply
            // without a version offers nothing.
            if (updateModel != null && updateModel.getVersionName() != null) {

                // For example, a reply of "1.3" against an installed "1.2.9" compares as 1.3.0
                // against 1.2.9, the second part wins, and the dialog opens.
                String versionName = getVersionName(SettingsActivity.this);
                if (compareVserion(updateModel.getVersionName(), versionName)) {
                    // The server's update text is shown only when the stored choice is "zh", or it
                    // is "default" and the device language ends with "zh"; every other choice gets
                    // the fixed soft_update_info2 text. The title always appends the server
                    // version.
                    if(language_spf.equals("zh")) {
                        showNoticeDialog(updateModel.getUpdate(),getResources().getString(R.string.soft_update_info) + updateModel.getVersionName());
                    }else if(language_spf.equals("default")){
                        if (locale_language.endsWith("zh")) {
                            showNoticeDialog(updateModel.getUpdate(),getResources().getString(R.string.soft_update_info) + updateModel.getVersionName());
                        } else {
                            showNoticeDialog(getResources().getString(R.string.soft_update_info2),getResources().getString(R.string.soft_update_info) + updateModel.getVersionName());
                        }
                    }else {
                        showNoticeDialog(getResources().getString(R.string.soft_update_info2),getResources().getString(R.string.soft_update_info) + updateModel.getVersionName());
                    }

                } else {
                    // Shown when the server version is not strictly newer than the installed one.
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.soft_update_no), Toast.LENGTH_LONG).show();
                }
            }
            super.onPostExecute(result);
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // isChecked is not passed on; each setter is called with no argument on every change of
        // its switch.
        if (buttonView == highlight_switch) {
            setupUtil.setHighlight();
        } else if (buttonView == englishUnit_switch) {
            setupUtil.setEnglishUnit();
        }
    }

    /**
     * True only when the first version is strictly newer than the second. Parts are compared as
     * numbers, so "1.2.10" vs "1.2.9" is true and "1.2.9" vs "1.2.9" is false. Missing parts count
     * as 0 ("1.1" compares as 1.1.0 and "" as 0.0.0), a part that is not a number throws, and parts
     * past the third are ignored.
     */
    public boolean compareVserion(String vserionCode, String vname) {
        String[] vserionCodeNo = ("0" + vserionCode + ".0.0").split("\\.");
        String[] vnameNo = ("0" + vname + ".0.0").split("\\.");
        // Each later part is compared only when all earlier parts are equal.
        if (Integer.valueOf(vserionCodeNo[0]) > Integer.valueOf(vnameNo[0])) {
            return true;
        } else if (Integer.valueOf(vserionCodeNo[0]).equals(Integer.valueOf(vnameNo[0]))
                && Integer.valueOf(vserionCodeNo[1]) > Integer.valueOf(vnameNo[1])) {
            return true;
        } else if (Integer.valueOf(vserionCodeNo[0]).equals(Integer.valueOf(vnameNo[0]))
                && Integer.valueOf(vserionCodeNo[1]).equals(Integer.valueOf(vnameNo[1]))
                && Integer.valueOf(vserionCodeNo[2]) > Integer.valueOf(vnameNo[2])) {
            return true;
        } else {
            return false;
        }
    }

    private void showNoticeDialog(String update, String vserionCode) {
        UpdateManagerDialog dialog = new UpdateManagerDialog(this, R.style.Transparent, R.layout.custom_updatemanager_dialog, update, vserionCode);
        // The dialog cannot be closed by touching outside it, so the user must use its own
        // controls.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Looks up the version name by a fixed package name; if the lookup fails it logs the error and
     * returns an empty string.
     */
    private String getVersionName(Context context) {
        String mName = "";
        try {
            mName = context.getPackageManager().getPackageInfo(
                    "com.sunny", 0).versionName; // 获取软件版本号，
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mName;
    }

    /**
     * Static so other screens can read it without an instance; returns "female" when no voice type
     * was stored.
     */
    public static String switchGetVoiceType(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        String voice_type = sharedPreferences.getString("voice_type", "female");
        return voice_type;
    }

    /**
     * Returns 1 when nothing is stored under voice_rate_kilometres.
     */
    public static float switchGetVoicerate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE);
        float voice_rate_kilometres = sharedPreferences.getFloat("voice_rate_kilometres",1);
        return voice_rate_kilometres;
    }

}
