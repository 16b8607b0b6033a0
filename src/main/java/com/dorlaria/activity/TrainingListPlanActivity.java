/*
 * Shows one training plan's summary and its day-by-day task list, loaded by a background task that
 * is chosen from the intent extras and the saved language setting. onCreate reads the plan ids and
 * a date from the intent, binds the views, builds a Handler and starts a TraningListAsyncTask,
 * passing that Handler in. handleMessage reacts to the codes 1001 to 1005 with a payload in
 * msg.obj. It fills the header from a TraningListBean, fills the list from TraningTaskBeans, or
 * leaves for DetailPlanActivity, and code 1005 starts another TraningListAsyncTask in mode 1. The
 * start button runs the same mode-1 request, or UptadePlanAsyncTask when
 * MyplanDetailMorePopup.pid_update is set.
 */
package com.dorlaria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.base.BaseApplication;
import com.custom.HistoryListView;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.dorlaria.adapter.TraningListAdapter;
import com.dorlaria.asynctask.TraningListAsyncTask;
import com.dorlaria.asynctask.UptadePlanAsyncTask;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
import com.dorlaria.custom.MyplanDetailMorePopup;
import com.sunny.R;
import com.utils.ActivityStackControlUtil;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.SetupUtil;
import com.utils.ToastUtils;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrainingListPlanActivity extends Activity implements View.OnClickListener
{
    
    /**
     * List of daily tasks. It gets a pinned header and a TraningListAdapter once code 1004
     * arrives, and tapping an item opens TaskDetailPlanActivity.
     */
    private HistoryListView mListView;
    
    /**
     * Both isNetOpen and isNetAvailable must be true before any request is sent; the same instance
     * is also handed to each async task.
     */
    private NetConnect netConnect;
    
    /**
     * Created non-cancelable in onCreate and shown by onClick before a request. Every Handler
     * message cancels and dismisses it.
     */
    private CustomProgressDialog progressDialog = null;
    
    private LinearLayout back_but;
    
    private ImageView plan_level_image;
    
    private TextView plan_name_tv;// 计划等级难度
    
    private TextView plan_estimated_time_tv;// 预计时间
    
    private TextView plan_training_days_tv;// 训练天数
    
    private TextView plan_training_distance_tv;// 训练公里
    
    private TextView plan_distance_unit_tv;// 计划公里单位
    
    private TextView plan_training_time_tv;// 训练耗时
    
    private TextView plan_begin_implement_tv;// 开始实现
    
    /**
     * Plan summary. It starts as an empty bean and is replaced by the msg.obj of code 1003;
     * onClick only proceeds when it is non-null.
     */
    private TraningListBean traningListBean;
    
    /**
     * Starts empty and is replaced wholesale by the msg.obj of code 1004, so item clicks always
     * index into the latest list.
     */
    private List<TraningTaskBean> traningTaskBeans = new ArrayList<TraningTaskBean>();
    
    /**
     * Created in onCreate on the thread running it, so handleMessage runs on that same thread. It
     * is passed to every async task started here.
     */
    private Handler handler;
    
    private PlanDetailInfo_db mPlanDetailInfo_db;
    
    private PlanDetailList_db mPlanDetailList_db;
    
    /**
     * Intent extra choose_level_plan_id. When it is null, onCreate returns before anything else is
     * set up.
     */
    private String level_pid = null;
    
    /**
     * Intent extra choose_plan_id, passed unchanged to each TraningListAsyncTask.
     */
    private String choose_pid = null;
    
    /**
     * Intent extra selecte_data_plan. onCreate cuts it to its first 11 characters before passing
     * it to the tasks.
     */
    private String selecteData = null;
    
    private TraningListAdapter mTraningListAdapter;
    
    // 加入判断语言
    private String language;
    
    /**
     * Language code of the default Locale, for example zh or en. It is used only when the saved
     * setting is "default".
     */
    private String locale_language;
    
    /**
     * Country code of the default Locale in lower case, so a country of CN is compared as "cn".
     */
    private String country_locale_language;
    
    /**
     * Format string resource that receives the plan's end time. findByID loads it, so it stays
     * null if onCreate returns before that call.
     */
    private String plan_expected_time = null;
    
    private SharedPreferences sharedPreferences = null;
    
    private CompetitionAsyncImageLoader competitionAsyncImageLoader;
    
    /**
     * Decides whether distances are shown in miles or in kilometres.
     */
    private SetupUtil mSetupUtil;
    
    private Locale locale;
    
    /**
     * Reads the intent extras, binds the views, builds the Handler, and starts the first load in
     * mode 0 when the network is up; otherwise it shows the no-network dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traininlist_plan);
        DisplayUtil.initSystemBar(this);
        // Registration happens before the early returns, so the remove in onDestroy always has a
        // matching add.
        ActivityStackControlUtil.add(this);
        netConnect = new NetConnect(BaseApplication.getInstance());
        mSetupUtil = new SetupUtil(BaseApplication.getInstance());
        competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this);
        // getExtras() must be non-null here, because all three extras are read before any check.
        level_pid = this.getIntent().getExtras().getString("choose_level_plan_id");
        choose_pid = this.getIntent().getExtras().getString("choose_plan_id");
        selecteData = this.getIntent().getExtras().getString("selecte_data_plan");
        // Without a level id nothing is loaded: no views are bound, no task starts and no listener
        // is set.
        if (level_pid == null)
        {
            return;
        }
        
        // 获取到上次保存的语言，如果是默认的，就采用系统的语言。
        sharedPreferences = getSharedPreferences("language_setting", MODE_PRIVATE);
        // Reads the saved language from the language_setting preferences. The value "default"
        // means follow the system locale; stored values such as zh_rCn or zh_rTW pick a language
        // explicitly.
        language = sharedPreferences.getString("language", "default");
        locale = Locale.getDefault();
        locale_language = locale.getLanguage();
        country_locale_language = locale.getCountry().toLowerCase();
        
        Log.i("iiiiiselecteData", "" + selecteData);
        if (selecteData == null)
        {
            return;
        }
        // Keeps the first 11 characters. A string shorter than 11 characters throws
        // StringIndexOutOfBoundsException, so the caller must send at least that many.
        selecteData = selecteData.substring(0, 11);
        
        mPlanDetailInfo_db = new PlanDetailInfo_db(TrainingListPlanActivity.this);
        mPlanDetailList_db = new PlanDetailList_db(TrainingListPlanActivity.this);
        
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setCancelable(false);
        
        traningListBean = new TraningListBean();
        // Views are bound before the Handler exists, since every Handler branch writes into them.
        findByID();
        
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Any reply ends the wait, so the dialog is closed before the code is examined.
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
                
                // 网络错误
                if (msg.what == NetConnect.HTTPERR)
                {
                    // The network-error code only shows a toast; the screen keeps whatever it
                    // already shows.
                    ToastUtils.show(TrainingListPlanActivity.this, getResources().getString(R.string.network_not_available));
                }
                else if (msg.what == 1001)// 未授权的用户
                {
                    // Code 1001 shows the unauthorized-user toast and leaves the screen open.
                    ToastUtils.show(TrainingListPlanActivity.this, getResources().getString(R.string.plan_unauthorized_user));
                }// 没有进行中的计划
                else if (msg.what == 1002)
                {
                    ToastUtils.show(TrainingListPlanActivity.this, getResources().getString(R.string.plan_no_Ongoing_plan));
                    // Reports result code 3 to the caller and closes this screen.
                    Intent intent = new Intent();
                    TrainingListPlanActivity.this.setResult(3, intent);
                    TrainingListPlanActivity.this.finish();
                }
                else if (msg.what == 1003)
                {
                    // A null or zero id puts the summary on this screen; any other id opens
                    // DetailPlanActivity instead. The id must be numeric, because Integer.valueOf
                    // throws NumberFormatException otherwise.
                    traningListBean = (TraningListBean)msg.obj;
                    // 如果算作当前进行中的计划就跳转到计划详情
                    if (traningListBean.getId() == null || Integer.valueOf(traningListBean.getId()) == 0)
                    {
                        // The plan's level text serves as the displayed plan name.
                        plan_name_tv.setText(traningListBean.getLevel());
                        // 预计时间
                        if (plan_expected_time != null)
                        {
                            // The end time is substituted into the plan_expected_time format
                            // string. The null check covers the case where findByID has not loaded
                            // that string.
                            plan_estimated_time_tv.setText(String.format(plan_expected_time,
                                traningListBean.getEndtime()));
                        }
                        plan_training_days_tv.setText(traningListBean.getCount());
                        if (mSetupUtil.isEnglishUnit())
                        {
                            // Converts kilometres to miles by dividing by 1.6093 and keeps two
                            // decimals; for example, a distance of "16.093" becomes "10.00 ".
                            // getDistance must parse as a float.
                            plan_training_distance_tv.setText(String.format("%.2f ", Float.valueOf(traningListBean.getDistance()) / 1.6093));
                            plan_distance_unit_tv.setText(getResources().getString(R.string.mi));
                        }
                        else
                        {
                            // Metric units show the distance text exactly as received.
                            plan_training_distance_tv.setText(traningListBean.getDistance() + "");
                            plan_distance_unit_tv.setText(getResources().getString(R.string.km));
                        }
                        
                        Bitmap bitmap = null;
                        
                        if (traningListBean.getImage() != null && !traningListBean.getImage().equals(""))
                        {
                            // The image name is appended to NewUtitity.plan_image_url to form the
                            // full address.
                            String imageURL = NewUtitity.plan_image_url + traningListBean.getImage();
                            // The callback sets the image view again whenever the loader delivers
                            // a bitmap through it.
                            bitmap = competitionAsyncImageLoader.loadBitmap(imageURL, new CompetitionAsyncImageLoader.ImageCallback()
                            {
                                
                                @Override
                                public void imageLoaded(Bitmap bitmap, String imageUrl)
                                {
                                    plan_level_image.setImageBitmap(bitmap);
                                }
                                
                            });
                            
                            // A non-null return is shown at once; otherwise the bundled icon1 is
                            // shown meanwhile.
                            if (bitmap != null)
                            {
                                plan_level_image.setImageBitmap(bitmap);
                            }
                            else
                            {
                                plan_level_image.setImageBitmap(Utils.readBitMap(TrainingListPlanActivity.this,
                                    R.drawable.icon1));
                            }
                        }
                        else
                        {
                            // A missing or empty image name falls back to the bundled icon1
                            // drawable.
                            plan_level_image.setImageBitmap(Utils.readBitMap(TrainingListPlanActivity.this,
                                R.drawable.icon1));
                        }
                        
                    }
                    else
                    {
                        // Passes the plan id to DetailPlanActivity under plan_pid. The same intent
                        // is then returned to the caller with result code 3, and this screen
                        // finishes.
                        Intent intent = new Intent(TrainingListPlanActivity.this, DetailPlanActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("plan_pid", traningListBean.getId());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 4);
                        TrainingListPlanActivity.this.setResult(3, intent);
                        TrainingListPlanActivity.this.finish();
                    }
                }
                else if (msg.what == 1004)
                {
                    // The unchecked cast relies on the task putting a List<TraningTaskBean> into
                    // msg.obj.
                    traningTaskBeans = (List<TraningTaskBean>)msg.obj;
                    Log.i("iiiiiTaskBeans", traningTaskBeans.toString());
                    // The header is inflated with the list as parent but not attached, so it takes
                    // the list's layout params and is used only as the pinned header.
                    View headView = getLayoutInflater().inflate(R.layout.activity_traininlist_plan_item_head,
                        mListView,
                        false);
                    mListView.setPinnedHeader(headView);
                    
                    mTraningListAdapter = new TraningListAdapter(TrainingListPlanActivity.this, traningTaskBeans);
                    // Sums each task's time, skipping null and the literal text "null"; for
                    // example, times "30", "null" and "45" give 75. Any other non-integer text
                    // throws NumberFormatException.
                    int plan_training_times = 0;
                    for (int i = 0; i < traningTaskBeans.size(); i++)
                    {
                        if (traningTaskBeans.get(i).getTime() != null && !traningTaskBeans.get(i)
                            .getTime()
                            .equals("null"))
                        {
                            plan_training_times = Integer.valueOf(traningTaskBeans.get(i).getTime()) + plan_training_times;
                        }
                    }
                    // 训练耗时
                    plan_training_time_tv.setText(plan_training_times + "");
                    Log.i("iiiiiTaskBeans22", traningTaskBeans.toString());
                    mListView.setAdapter(mTraningListAdapter);
                    // The same adapter also receives the list's scroll events.
                    mListView.setOnScrollListener(mTraningListAdapter);
                }
                else if (msg.what == 1005)
                {
                    // Code 1005 starts a new TraningListAsyncTask in mode 1. It picks the language
                    // parameter by the same rules as the first load in onCreate.
                    if (language.equals("default"))
                    {
                        // 如果是中文就采用 中文或者繁体
                        if (locale_language.equals("zh"))
                        {
                            // 如果是简体就采用简体， 如果是繁体就采用繁体
                            if (country_locale_language.equals("cn"))
                            {
                                // 默认跳转到中国语言
                                new TraningListAsyncTask(TrainingListPlanActivity.this,
                                    netConnect,
                                    progressDialog,
                                    handler,
                                    mPlanDetailInfo_db,
                                    mPlanDetailList_db,
                                    level_pid,
                                    choose_pid,
                                    selecteData,
                                    1,
                                    "cn").execute();
                            }
                            else
                            {
                                // Any Chinese locale whose country is not cn, such as zh with hk,
                                // is sent as "tw".
                                new TraningListAsyncTask(TrainingListPlanActivity.this,
                                    netConnect,
                                    progressDialog,
                                    handler,
                                    mPlanDetailInfo_db,
                                    mPlanDetailList_db,
                                    level_pid,
                                    choose_pid,
                                    selecteData,
                                    1,
                                    "tw").execute();
                            }
                        }
                        else
                        {
                            // 采用 英语或者其他已经存在的语言
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                locale_language).execute();
                        }
                    }
                    else
                    // 如果不是默认设置
                    {
                        // 如果是简体中文
                        if (language.equals("zh_rCn"))
                        {
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                "cn").execute();
                        }// 如果是繁体中文
                        else if (language.equals("zh_rTW"))
                        {
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                "tw").execute();
                        }
                        else
                        {
                            // Any other saved language value is passed through unchanged as the
                            // language parameter.
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                language).execute();
                        }
                    }
                }
            }
        };
        
        // The language argument is chosen as follows. With "default": zh with country cn gives
        // "cn", zh with any other country gives "tw", and any other locale passes its language
        // code, such as "en". With a saved value: zh_rCn gives "cn", zh_rTW gives "tw", and
        // anything else is passed as stored. The first load passes mode 0.
        if (netConnect.isNetOpen() && netConnect.isNetAvailable())
        {
            // 如果是默认 语言，采用 locale 判断语言
            if (language.equals("default"))
            {
                // 如果是中文就采用 中文或者繁体
                if (locale_language.equals("zh"))
                {
                    // 如果是简体就采用简体， 如果是繁体就采用繁体
                    if (country_locale_language.equals("cn"))
                    {
                        new TraningListAsyncTask(TrainingListPlanActivity.this,
                            netConnect,
                            progressDialog,
                            handler,
                            mPlanDetailInfo_db,
                            mPlanDetailList_db,
                            level_pid,
                            choose_pid,
                            selecteData,
                            0,
                            "cn").execute();
                    }
                    else
                    {
                        new TraningListAsyncTask(TrainingListPlanActivity.this,
                            netConnect,
                            progressDialog,
                            handler,
                            mPlanDetailInfo_db,
                            mPlanDetailList_db,
                            level_pid,
                            choose_pid,
                            selecteData,
                            0,
                            "tw").execute();
                    }
                }
                else
                {
                    // 采用 英语或者其他已经存在的语言
                    new TraningListAsyncTask(TrainingListPlanActivity.this,
                        netConnect,
                        progressDialog,
                        handler,
                        mPlanDetailInfo_db,
                        mPlanDetailList_db,
                        level_pid,
                        choose_pid,
                        selecteData,
                        0,
                        locale_language).execute();
                }
            }
            else
            // 如果是不是默认采用
            {
                // 如果是简体中文
                if (language.equals("zh_rCn"))
                {
                    new TraningListAsyncTask(TrainingListPlanActivity.this,
                        netConnect,
                        progressDialog,
                        handler,
                        mPlanDetailInfo_db,
                        mPlanDetailList_db,
                        level_pid,
                        choose_pid,
                        selecteData,
                        0,
                        "cn").execute();
                }// 如果是繁体中文
                else if (language.equals("zh_rTW"))
                {
                    new TraningListAsyncTask(TrainingListPlanActivity.this,
                        netConnect,
                        progressDialog,
                        handler,
                        mPlanDetailInfo_db,
                        mPlanDetailList_db,
                        level_pid,
                        choose_pid,
                        selecteData,
                        0,
                        "tw").execute();
                }
                else
                {
                    new TraningListAsyncTask(TrainingListPlanActivity.this,
                        netConnect,
                        progressDialog,
                        handler,
                        mPlanDetailInfo_db,
                        mPlanDetailList_db,
                        level_pid,
                        choose_pid,
                        selecteData,
                        0,
                        language).execute();
                }
            }
        }
        else
        {
            // Without a network no task is started, so the header and the list stay unfilled.
            DialogUtil.NoNetDaiog(this);
        }
        
        // The start button is bound last, after the first request is queued; on the early-return
        // paths it gets no listener.
        plan_begin_implement_tv = (TextView)findViewById(R.id.plan_begin_implement_tv);
        plan_begin_implement_tv.setOnClickListener(this);
    }
    
    /**
     * Loads the expected-time format string, binds the header views and the list, and sets click
     * listeners for the back button and the list items. It must run before the Handler handles any
     * message, since every branch writes into these views.
     */
    private void findByID()
    {
        plan_expected_time = getResources().getString(R.string.plan_expected_time);
        
        back_but = (LinearLayout)findViewById(R.id.back_btn);
        back_but.setOnClickListener(this);
        
        plan_level_image = (ImageView)findViewById(R.id.plan_level_image);
        
        plan_name_tv = (TextView)findViewById(R.id.plan_name_tv);// 计划等级难度
        
        plan_estimated_time_tv = (TextView)findViewById(R.id.plan_estimated_time_tv);// 预计时间
        
        plan_training_days_tv = (TextView)findViewById(R.id.plan_training_days_tv);// 训练天数
        
        plan_training_distance_tv = (TextView)findViewById(R.id.plan_training_distance_tv);// 训练公里
        
        plan_distance_unit_tv = (TextView)findViewById(R.id.plan_distance_unit_tv);// 训练单位
        
        mListView = (HistoryListView)findViewById(R.id.listview);
        
        plan_training_time_tv = (TextView)findViewById(R.id.plan_training_time_tv);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Opens TaskDetailPlanActivity for the tapped task. It passes the total task
                // count, a 1-based day number (position 0 becomes day 1) and the task bean itself
                // as a Serializable extra.
                Intent intent = new Intent(TrainingListPlanActivity.this, TaskDetailPlanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("plan_total_days", traningTaskBeans.size());
                bundle.putInt("plan_which_days", position + 1);
                bundle.putSerializable("plan_traningTaskBeans", traningTaskBeans.get(position));
                intent.putExtras(bundle);
                TrainingListPlanActivity.this.startActivity(intent);
                
            }
        });
        
    }
    
    /**
     * The back button finishes the screen. The start button sends a request only when the network
     * is up, and otherwise shows the no-network dialog.
     */
    @Override
    public void onClick(View v)
    {
        if (v == back_but)
        {
            finish();
        }
        else if (v == plan_begin_implement_tv)
        {
            if (traningListBean == null)
            {
                return;
            }
            
            if (netConnect.isNetOpen() && netConnect.isNetAvailable())
            {
                // Shown before either task starts; handleMessage closes it when any code arrives.
                progressDialog.show();
                
                // 开始计划，如果是更新计划就执行更新
                if (MyplanDetailMorePopup.pid_update == null)
                {
                    // 如果是默认 语言，采用 locale 判断语言
                    if (language.equals("default"))
                    {
                        // 如果是中文就采用 中文或者繁体
                        if (locale_language.equals("zh"))
                        {
                            // 如果是简体就采用简体， 如果是繁体就采用繁体
                            if (country_locale_language.equals("cn"))
                            {
                                // With no pending update id, a plan is requested in mode 1,
                                // choosing the language argument by the same rules as the first
                                // load.
                                new TraningListAsyncTask(TrainingListPlanActivity.this,
                                    netConnect,
                                    progressDialog,
                                    handler,
                                    mPlanDetailInfo_db,
                                    mPlanDetailList_db,
                                    level_pid,
                                    choose_pid,
                                    selecteData,
                                    1,
                                    "cn").execute();
                            }
                            else
                            {
                                new TraningListAsyncTask(TrainingListPlanActivity.this,
                                    netConnect,
                                    progressDialog,
                                    handler,
                                    mPlanDetailInfo_db,
                                    mPlanDetailList_db,
                                    level_pid,
                                    choose_pid,
                                    selecteData,
                                    1,
                                    "tw").execute();
                            }
                        }
                        else
                        {
                            // 采用 英语或者其他已经存在的语言
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                locale_language).execute();
                        }
                    }
                    else
                    // 如果是不是默认采用
                    {
                        // 如果是简体中文
                        if (language.equals("zh_rCn"))
                        {
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                "cn").execute();
                        }// 如果是繁体中文
                        else if (language.equals("zh_rTW"))
                        {
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                "tw").execute();
                        }
                        else
                        {
                            new TraningListAsyncTask(TrainingListPlanActivity.this,
                                netConnect,
                                progressDialog,
                                handler,
                                mPlanDetailInfo_db,
                                mPlanDetailList_db,
                                level_pid,
                                choose_pid,
                                selecteData,
                                1,
                                language).execute();
                        }
                    }
                }
                else
                {
                    // A non-null static MyplanDetailMorePopup.pid_update switches to an update
                    // request. Only the network helper, dialog and Handler are passed, not the
                    // plan ids or the date.
                    new UptadePlanAsyncTask(TrainingListPlanActivity.this, netConnect, progressDialog, handler).execute();
                }
                
            }
            else
            {
                // Without a network no request starts and the progress dialog is never shown.
                DialogUtil.NoNetDaiog(TrainingListPlanActivity.this);
            }
        }
    }
    
    /**
     * Result code 4 for request code 4, the request used to start DetailPlanActivity, is forwarded
     * to this screen's caller as code 3, and this screen closes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && resultCode == 4)
        {
            
            setResult(3, new Intent());
            finish();
        }
    }
    
    /**
     * Only delegates to the superclass; this screen keeps no state that needs refreshing on
     * resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    
    /**
     * Only delegates to the superclass; nothing is paused or saved here.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        // Unregisters from ActivityStackControlUtil, pairing with the add in onCreate.
        super.onDestroy();
        ActivityStackControlUtil.remove(this);
    }
}
