/*
 * Shows one recorded workout, taken from the intent's "data" extra, under three tabs (detail, pace
 * and chart fragments), and shares a screenshot of the screen through a share popup. onCreate
 * reads the record before initView, and initView must run before switchContent because
 * switchContent uses record_logo. The tab clicks in onClick slide a red underline using the static
 * Utility.dm metrics, which initView fills if they are still null. The share SDK reports its
 * result through the PlatformActionListener callbacks. Those callbacks post codes 1 to 3 through
 * UIHandler to handleMessage, which shows a toast and closes the popup.
 */
package com.telrovik;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.base.BaseApplication;
import com.bean.HistoryItemEntity;
import com.mob.tools.utils.UIHandler;
import com.telrovik.fragment.RecordSportChartFragment;
import com.telrovik.fragment.RecordSportDetailFragment;
import com.telrovik.fragment.RecordSportPaceFragment;
import com.share.ShareModel;
import com.share.SharePopupWindow;
import com.sunny.R;
import com.utils.DisplayUtil;
import com.utils.SetupUtil;
import com.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;

public class RecordDataActivity extends FragmentActivity implements View.OnClickListener,
        PlatformActionListener, Handler.Callback{

    /**
     * Name of the screenshot JPEG, appended to the share library's cache directory in
     * initImagePath.
     */
    private static final String STAT_FILE_NAME = "stat_fitshow.jpg";
    public static String IMAGE_Path_Device = "";
    public static String IMAGE_Path = "";
    public static String IMAGE_Path_FILE;
    /**
     * Static, so all instances share it: initImagePath sets it to the full JPEG path before each
     * share, or to null when the file can't be written.
     */
    public static String STAT_IMAGE_Path_FILE;
    private TextView indoor_record_path_time, indoor_record_path_type;
    private RelativeLayout record_logo;
    private Bitmap shareBitmap;
    private LinearLayout share_linear;
    private File screenShotFile;
    private ShareModel shareModel;
    private SharePopupWindow shareRecord;
    /**
     * Replaced in onCreate by the intent extra.
     */
    private HistoryItemEntity itemEntity = new HistoryItemEntity();
    private TextView record_detail, record_pace, record_chart;
    private View line_red;

    private FragmentManager fragmentManager;
    private RecordSportDetailFragment recordSportDetailFragment;
    private RecordSportPaceFragment recordSportPaceFragment;
    private RecordSportChartFragment recordSportChartFragment;

    private SharedPreferences sharedPreferences = null;
    private String language;
    private Locale locale;
    private String locale_language;
    private SetupUtil setupUtil;
    /**
     * Labels chosen in initView, with distance and speed wording depending on the unit setting.
     */
    String shareText_km,shareText_sportType,shareText_calorie,shareText_runtime,shareText_avg_speed,shareText_avg_pace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_sport_record);
        DisplayUtil.initSystemBar(this);
        setupUtil = new SetupUtil(BaseApplication.getInstance());
        sharedPreferences = getSharedPreferences("language_setting",Context.MODE_PRIVATE);
        language = sharedPreferences.getString("language", "default");
        locale = Locale.getDefault();
        locale_language = locale.getLanguage();
        // The caller must put a HistoryItemEntity under "data"; the log line and initView
        // dereference it right away.
        itemEntity = (HistoryItemEntity)getIntent().getSerializableExtra("data");
        Log.i("iiiiiiitemEntity", itemEntity.toString());
        fragmentManager = getSupportFragmentManager();
        initView();
        // mContent starts at -1, so this first call always runs and opens the detail tab.
        switchContent(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the share popup when the user returns, for example after leaving for another app
        // to share.
        if (shareRecord != null){
            shareRecord.dismiss();
        }
    }

    private void initView() {
        //show miles or km
        if (setupUtil.isEnglishUnit()){
            shareText_km = getResources().getString(R.string.share_text_Mile);
            shareText_avg_speed = getResources().getString(R.string.share_text_speed_MPH);
        }else {
            shareText_km = getResources().getString(R.string.share_text_km);
            shareText_avg_speed = getResources().getString(R.string.share_text_speed);
        }
        shareText_avg_pace = getResources().getString(R.string.share_text_pace);
        shareText_calorie = getResources().getString(R.string.share_text_calorie);
        shareText_runtime = getResources().getString(R.string.share_tex_runtime);
        shareRecord = new SharePopupWindow(RecordDataActivity.this);
        indoor_record_path_type = (TextView) findViewById(R.id.indoor_record_path_type);
        indoor_record_path_time = (TextView) findViewById(R.id.indoor_record_path_time);
        indoor_record_path_time.setText(itemEntity.getDatetime());
        // Values of 19 or more characters are assumed to read YYYY-MM-DD hh:mm:ss and become
        // MM-DD-YYYY hh:mm:ss: chars 5–10 give "MM-DD", then "-", chars 0–4 give "YYYY", and chars
        // 10–19 give " hh:mm:ss". Shorter strings are shown unchanged.
        if (itemEntity.getDatetime().length() >= 19){
            indoor_record_path_time.setText(itemEntity.getDatetime().substring(5, 10) + "-"
                    + itemEntity.getDatetime().substring(0, 4)
                    + itemEntity.getDatetime().substring(10, 19));
        }
        record_logo = (RelativeLayout) findViewById(R.id.record_logo);
        share_linear = (LinearLayout) findViewById(R.id.share_linear);

        indoor_record_path_time.setOnClickListener(this);
        share_linear.setOnClickListener(this);

        record_detail = (TextView)findViewById(R.id.record_detail);
        record_pace = (TextView)findViewById(R.id.record_pace);
        record_chart = (TextView)findViewById(R.id.record_chart);

        record_detail.setOnClickListener(this);
        record_pace.setOnClickListener(this);
        record_chart.setOnClickListener(this);

        line_red = findViewById(R.id.line_red);
        // onClick reads Utility.dm.widthPixels for every tab animation, so the metrics must exist
        // before any tab is tapped. Both branches animate from 0 to 0, which keeps the underline
        // under the first tab. setFillAfter holds it there once the animation ends.
        if (Utility.dm != null) {
            TranslateAnimation animation = new TranslateAnimation(
                    Utility.dm.widthPixels * 0 / 4,
                    Utility.dm.widthPixels * 0 / 4, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(500);
            line_red.startAnimation(animation);
        }else {
            Utility.dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(Utility.dm);
            TranslateAnimation animation = new TranslateAnimation(
                    Utility.dm.widthPixels * 0 / 4,
                    Utility.dm.widthPixels * 0 / 4, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(500);
            line_red.startAnimation(animation);
        }
    }

    @Override
    public void onClick(View v) {
        // The time label acts as a back button, and every branch finishes the activity. Only when
        // FORM_PAGE is 0 and RID is 0 does it first show a "no sport data" toast.
        if (v == indoor_record_path_time) {
            if (Utility.FORM_PAGE == 0){
                if (Utility.RID != 0) {
                    finish();
                } else {
                    Toast.makeText(this,
                            getResources().getString(R.string.no_sportdata),
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            }else {
                finish();
            }
        }else if (v == share_linear){
            // The listener is set before the popup opens, so the share result comes back to
            // onComplete, onCancel or onError here.
            shareRecord.setPlatformActionListener(this);
            screenShotView();
        }else if (v == record_detail){
            // Each tab moves the underline to its own third of the screen width. On a
            // 1080-pixel-wide display that is 0 for detail, 360 for pace and 720 for chart.
            TranslateAnimation animation = new TranslateAnimation(
                    Utility.dm.widthPixels * 0 / 3,
                    Utility.dm.widthPixels * 0 / 3, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(500);
            line_red.startAnimation(animation);
            // The selected tab's text turns red and the other two turn grey.
            record_detail.setTextColor(Color.parseColor("#F93E21"));
            record_pace.setTextColor(Color.parseColor("#666666"));
            record_chart.setTextColor(Color.parseColor("#666666"));

            switchContent(1);
        }else if (v == record_pace){
            TranslateAnimation animation = new TranslateAnimation(
                    Utility.dm.widthPixels * 1 / 3,
                    Utility.dm.widthPixels * 1 / 3, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(500);
            line_red.startAnimation(animation);
            record_detail.setTextColor(Color.parseColor("#666666"));
            record_pace.setTextColor(Color.parseColor("#F93E21"));
            record_chart.setTextColor(Color.parseColor("#666666"));

            switchContent(2);
        }else if (v == record_chart){
            TranslateAnimation animation = new TranslateAnimation(
                    Utility.dm.widthPixels * 2 / 3,
                    Utility.dm.widthPixels * 2 / 3, 0.0f, 0.0f);
            animation.setFillAfter(true);
            animation.setDuration(500);
            line_red.startAnimation(animation);

            record_detail.setTextColor(Color.parseColor("#666666"));
            record_pace.setTextColor(Color.parseColor("#666666"));
            record_chart.setTextColor(Color.parseColor("#F93E21"));

            switchContent(3);
        }
    }

    /**
     * 截屏进行分享
     *
     */
    public Bitmap screenShotView() {
        // 获取屏幕
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        shareBitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels,
                Bitmap.Config.ARGB_8888);

        View decorview = this.getWindow().getDecorView();
        // The decor view's drawing cache holds the rendered window, and that bitmap becomes the
        // image that gets shared.
        decorview.setDrawingCacheEnabled(true);
        shareBitmap = decorview.getDrawingCache();
        Log.i("wyj", "截取到屏幕？" + shareBitmap);

        // Writes the bitmap to disk first, so STAT_IMAGE_Path_FILE already holds the path (or
        // null) when it goes into the ShareModel.
        initImagePath(shareBitmap);
        shareModel = new ShareModel();
        shareModel.setImageBitmap(shareBitmap);
        shareModel.setImagePath(STAT_IMAGE_Path_FILE);
        shareModel.setText("Sunny");
        shareRecord.initShareParams(shareModel);
        shareRecord.showShareWindow();
        // Anchors the popup to the bottom centre of the R.id.main view.
        shareRecord.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        return shareBitmap;
    }

    /**
     * Saves the bitmap as a JPEG at quality 100. An existing file is deleted and recreated, so
     * each share overwrites the last screenshot. Any Throwable is printed and leaves the path
     * null.
     */
    private void initImagePath(Bitmap shareBitmap) {
        try {
            STAT_IMAGE_Path_FILE = com.mob.tools.utils.R.getCachePath(this, null) + STAT_FILE_NAME;
            screenShotFile = new File(STAT_IMAGE_Path_FILE);
            Log.i("wyj", "截取屏幕保存");
            if (!screenShotFile.exists()) {
                screenShotFile.createNewFile();
                FileOutputStream in = new FileOutputStream(screenShotFile);
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, in);
                in.flush();
                in.close();
            } else {
                screenShotFile.delete();
                screenShotFile.createNewFile();
                FileOutputStream in = new FileOutputStream(screenShotFile);
                shareBitmap.compress(Bitmap.CompressFormat.JPEG, 100, in);
                in.flush();
                in.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            STAT_IMAGE_Path_FILE = null;
        }
    }

    /**
     * Index of the visible tab. Tapping the tab that is already shown does nothing, so its
     * fragment is not hidden and shown again.
     */
    int mContent = -1;
    /**
     * Each fragment is created once on first use and added to R.id.record_datapage. After that it
     * is only hidden or shown, so a tab keeps its state when the user switches away. An index
     * outside 1–3 hides all three and still updates mContent.
     */
    public void switchContent(int index) {
        if (mContent != index) {
            mContent = index;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            hideFragments(transaction);
            switch (index) {
                case 1:
                    record_logo.setVisibility(View.GONE);
                    if (recordSportDetailFragment == null) {
                        recordSportDetailFragment = new RecordSportDetailFragment();
                        transaction.add(R.id.record_datapage, recordSportDetailFragment);
                    } else {
                        transaction.show(recordSportDetailFragment);
                    }
                    break;
                case 2:
                    record_logo.setVisibility(View.GONE);
                    if (recordSportPaceFragment == null) {
                        recordSportPaceFragment = new RecordSportPaceFragment();
                        transaction.add(R.id.record_datapage, recordSportPaceFragment);
                    } else {
                        transaction.show(recordSportPaceFragment);
                    }
                    break;
                case 3:
                    record_logo.setVisibility(View.GONE);
                    if (recordSportChartFragment == null) {
                        recordSportChartFragment = new RecordSportChartFragment();
                        transaction.add(R.id.record_datapage, recordSportChartFragment);
                    } else {
                        transaction.show(recordSportChartFragment);
                    }
                    break;
                default:
                    break;
            }
            transaction.commit();
        }
    }

    /**
     * A null fragment has not been created yet, so it has nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (recordSportDetailFragment != null) {
            transaction.hide(recordSportDetailFragment);
        }
        if (recordSportPaceFragment != null) {
            transaction.hide(recordSportPaceFragment);
        }
        if (recordSportChartFragment != null) {
            transaction.hide(recordSportChartFragment);
        }
    }

    @Override
    public void onCancel(Platform platform, int i) {
        // The cancel callback sends code 2 to handleMessage through UIHandler, so the toast runs
        // on the UI thread.
        Message msg = new Message();
        msg.what = 2;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int i,
                           HashMap<String, Object> hashMap) {
        // Success is code 1.
        Message msg = new Message();
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 3;
        // Error is code 3, and the throwable's message travels in obj so it can be added to the
        // failure toast.
        msg.obj = throwable.getMessage();
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes 1, 2 and 3 choose the success, cancel or failure toast. Any other code only
        // dismisses the popup.
        switch (msg.what) {
            case 1:
                // 成功
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Share_success), Toast.LENGTH_LONG).show();
                break;
            case 2:
                // 取消
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Sharing_cancelled), Toast.LENGTH_LONG).show();
                break;
            case 3:
                // 失败
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.Share_failure) + msg.obj, Toast.LENGTH_LONG).show();
                break;
        }
        if (shareRecord != null){
            shareRecord.dismiss();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity, and the key event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
