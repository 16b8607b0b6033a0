/*
 * Lists exercise records from the History_db table: the signed-in user's, or the uid "0" rows when
 * signed out. The user can filter them by a type code, open one, delete one, page in more and pull
 * to sync with the server. Every view shows one shared list, itemEntitiesData, which the adapter
 * holds. Background AsyncTasks fetch or upload on worker threads and hand each new row to the
 * handler as an ADD_DATA message, so the list changes on the main thread. The filter lives in the
 * static showType, is saved in the "choiseType" preferences, and is applied when mReceiver gets a
 * POPUP_CHOISE_TYPE broadcast. Swipe refresh compares local and server record ids, drops some
 * local rows the server no longer lists and downloads the rows the device lacks.
 */
package com.telrovik;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.evralix.HistoryListAdapter;
import com.bean.HistoryItemEntity;
import com.custom.HistoryListView;
import com.custom.MyRefreshLayout;
import com.db.HistoryTemp_db;
import com.db.History_db;
import com.dialog.CustomProgressDialog;
import com.dialog.RequestDialog;
import com.sunny.R;
import com.utils.Arith;
import com.utils.DialogUtil;
import com.utils.DisplayUtil;
import com.utils.GetPerson;
import com.utils.HistoryUtil;
import com.utils.NetConnect;
import com.utils.SetupUtil;
import com.utils.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own swipe-refresh, load-more and click listener; onClick serves the back
 * button, the type selector and the six type icons inside the popup.
 */
public class RecordActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
        MyRefreshLayout.OnLoadListener, View.OnClickListener {

    private HistoryListView mListView;
    /**
     * Created once and never reassigned: the adapter keeps this reference, so every reload clears
     * and refills it in place and then calls notifyDataSetChanged.
     */
    private List<HistoryItemEntity> itemEntitiesData = new ArrayList<>();
    private HistoryListAdapter mAdapter = null;

    /**
     * Message codes for handler: in this class 1 and 2 are sent by DeleteData, 3 by mReceiver and
     * 4 by LocalData, DownloadData and DownloadData_Rid.
     */
    private final int DELETE_SUCCESS = 1;
    private final int DELETE_FAIL = 2;
    /**
     * Page size, sent as the "length" parameter of the first download and of filtered load-more
     * requests.
     */
    final int DOWNLOAD_NUMBER = 200;
    final static int Refresh_DATA = 3;
    final int ADD_DATA = 4;

    /**
     * Tags the Message built in onCreate and onClick, whose arg1 only carries the type code into
     * the broadcast extra.
     */
    public static final int SHOWTYPE = 5;
    public static final int ClEAR_DATA = 6;

    private CustomProgressDialog progressDialog = null;

    private History_db his = null;
    private SharedPreferences share = null;
    private SharedPreferences sharedPreferences = null;

    private NetConnect mConnect = null;
    /**
     * Set by getDataNum from the record being opened; "0" means the record came with no column
     * layout.
     */
    private String mDatatype = "0";
    private String mType = "0";
    /**
     * Column positions inside one sportdata sample. The initial values are the layout used when
     * datatype is "0": speed 0, altitude 1, step 2, heart rate 3, distance 5.
     */
    private int mHeartRateNum = 3;
    private boolean mHasHeartRate = false;
    private int mAltitudeNum = 1;
    private boolean mHasAltitude = false;
    private int mDistanceNum = 5;
    private int mSpeedNum = 0;
    private int mStepVNum = 2;

    /**
     * Has no initializer, so it is 0 until assigned; handleMessage compares msg.what with its
     * current value before any other code.
     */
    public static int DELETE_REQUEST;
    /**
     * List index of the row whose server delete is in flight, read back when DELETE_SUCCESS
     * arrives; static, so every instance of this activity shares it.
     */
    private static int DELETE_POSTION;

    private SharedPreferences.Editor editor;
    private LinearLayout back_btn, record_choise_sport_type;
    private ImageView rank_quanbu, rank_paobuji, rank_zoubuji, rank_jianshenche,
            rank_tuoyuanji, rank_huachuanqi, record_type_img;
    private LinearLayout nohistoryView;
    /**
     * Current type filter: -1 shows all types, and 0, 1, 2, 3 and 5 are the codes the popup icons
     * send. Being static, the handler and tasks read the newest value directly; it is also saved
     * under "showType" in the "choiseType" preferences.
     */
    public static int showType = -1;

    /**
     * Action sent by onCreate and onClick and received by mReceiver, which is where a new filter
     * is applied to the list.
     */
    public static String POPUP_CHOISE_TYPE =
            "com.SelectHistoryTypePoPup.type";
    private SwipeRefreshLayout refreshLayout;
    /**
     * Type-filter popup built in initPop; cityInflate is its root view and holds the six type
     * icons.
     */
    private PopupWindow modelPopupWindow;
    private View cityInflate;

    private SetupUtil setupUtil;

    /**
     * Results of the latest sync request, written by synchronous_Record in doInBackground and read
     * in its onPostExecute; rids is a comma-separated list of server record ids.
     */
    String synchronous_Record_count = "";
    String synchronous_Record_rids = "";

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtil.initSystemBarTransparent(this);
        setContentView(R.layout.activity_history_record);
        // Restores the last chosen filter, or -1 (all types) when none is stored.
        sharedPreferences = getSharedPreferences("choiseType", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        showType = sharedPreferences.getInt("showType", -1);
        mConnect = new NetConnect(this);//无网或者有网判断
        setupUtil = new SetupUtil(this);//设置工具类
        // Must be read before loadTempHistory, which takes the uid from these "local_login"
        // preferences.
        share = getSharedPreferences("local_login", Context.MODE_PRIVATE);

        // Runs before initData so a temp record already moved into History_db is part of the first
        // list load.
        loadTempHistory();//加载临时历史记录
        // Must come before initData, which uses mAdapter, progressDialog, nohistoryView and
        // refreshLayout.
        initView();//初始化界面控件
        initData();//初始化数据
        // The receiver is registered before the broadcast below, so this activity catches its own
        // broadcast.
        intentFilter();//启动广播监听

        // The Message is never sent; it only holds the saved type code for the intent extra.
        Message message = new Message();
        message.what = SHOWTYPE;
        message.arg1 = showType;
        Intent intent = new Intent();
        intent.setAction(POPUP_CHOISE_TYPE);
        intent.putExtra("sportType", message.arg1);
        // When this broadcast arrives on the main thread, mReceiver clears the list and reloads it
        // under the saved filter, replacing what initData loaded.
        sendBroadcast(intent);

        // Built after the broadcast; nothing in mReceiver touches the popup views.
        initPop();//初始化PopupWindow
        // Each row returned here starts its own upload task, and each task reloads the list when
        // it finishes.
        noUpload();//找出未上传的历史记录，上传至服务器
    }

    //初始化PopupWindow
    private void initPop() {
        //加载PopupWindow的界面
        cityInflate = getLayoutInflater()
                .inflate(R.layout.popup_record, null);
        //设置宽高
        modelPopupWindow = new PopupWindow(cityInflate,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        modelPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.xiantiao_gray));
        modelPopupWindow.setOutsideTouchable(true);//设置是否允许点击外部取消PopupWindow.
        modelPopupWindow.setFocusable(true);  // 使其聚焦
        // Because outside touches are enabled, a tap outside the window arrives here as
        // ACTION_OUTSIDE and is consumed while closing the popup; every other event goes on to the
        // popup views.
        modelPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    modelPopupWindow.dismiss();
                    return true;
                }
                return false;
            }

        });

        // Tapping the popline area also closes the popup without changing the filter.
        LinearLayout linear = (LinearLayout) cityInflate.findViewById(R.id.popline);
        linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                modelPopupWindow.dismiss();
            }
        });

        // Each type icon is routed to this activity's onClick, which maps the icon to its code,
        // saves it and broadcasts it.
        rank_quanbu = (ImageView) cityInflate.findViewById(R.id.rank_quanbu);
        rank_quanbu.setOnClickListener(this);
        rank_paobuji = (ImageView) cityInflate.findViewById(R.id.rank_paobuji);
        rank_paobuji.setOnClickListener(this);
        rank_zoubuji = (ImageView) cityInflate.findViewById(R.id.rank_zoubuji);
        rank_zoubuji.setOnClickListener(this);
        rank_jianshenche = (ImageView) cityInflate
                .findViewById(R.id.rank_jianshenche);
        rank_jianshenche.setOnClickListener(this);
        rank_tuoyuanji = (ImageView) cityInflate
                .findViewById(R.id.rank_tuoyuanji);
        rank_tuoyuanji.setOnClickListener(this);
        rank_huachuanqi = (ImageView) cityInflate
                .findViewById(R.id.rank_huachuanqi);
        rank_huachuanqi.setOnClickListener(this);
    }

    /**
     * Finds which column of each sportdata sample holds speed, altitude, step, heart rate and
     * distance, from the record's datatype string. For "v,h,f,b,t,l,u" the loop gives speed 0,
     * altitude 1, step 2, heart rate 3 and distance 5 and sets both flags; for "v,h,f,b,t,w,j,l"
     * distance becomes 7. These are the two layouts Update_local_data sends for types below 10 and
     * from 10 up.
     */
    public void getDataNum(HistoryItemEntity item) {
        mDatatype = item.getDatatype();
        mType = item.getType();
        // Nothing is kept from the previous record: the flags and the default column positions.
        mHasHeartRate = false;
        mHasAltitude = false;
        mHeartRateNum = 3;
        mSpeedNum = 0;
        mDistanceNum = 5;
        mAltitudeNum = 1;
        mStepVNum = 2;
        // Without a layout the defaults stand and both flags stay false, so onItemClick never
        // reads altitude for such a record.
        if (mDatatype.equals("0")) {
            mHeartRateNum = 3;
            mSpeedNum = 0;
            mDistanceNum = 5;
            mAltitudeNum = 1;
            mStepVNum = 2;
            // The type must be a numeric string, or Integer.valueOf throws NumberFormatException;
            // types of 10 and up keep distance in column 7, as in the second layout.
            if (Integer.valueOf(mType) >= 10) {
                mDistanceNum = 7;
            }
        } else {
            Log.i("wyj", "datatype：" + mDatatype);
            // Codes not tested below are skipped; a repeated code takes its last index, and a
            // missing code keeps its default index with its flag false.
            String[] datatype = mDatatype.split(",");
            for (int i = 0; i < datatype.length; i++) {
                if (datatype[i].equals("b")) {
                    mHeartRateNum = i;
                    mHasHeartRate = true;
                }
                if (datatype[i].equals("h")) {
                    mAltitudeNum = i;
                    mHasAltitude = true;
                }
                if (datatype[i].equals("l")) {
                    mDistanceNum = i;
                }
                if (datatype[i].equals("v")) {
                    mSpeedNum = i;
                }
                if (datatype[i].equals("f")) {
                    mStepVNum = i;
                }
            }
        }
    }


    @SuppressLint("InflateParams")
    private void initView() {
        back_btn = (LinearLayout) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        record_choise_sport_type = (LinearLayout) findViewById(R.id.record_choise_sport_type);
        record_choise_sport_type.setOnClickListener(this);
        record_type_img = (ImageView) findViewById(R.id.record_type_img);

        mListView = (HistoryListView) findViewById(R.id.listview);

        //添加头部
        View headerView = getLayoutInflater().inflate(R.layout.listview_item_header, mListView, false);
        mListView.setPinnedHeader(headerView);

        // The adapter is given this screen's handler, which handles the DELETE_REQUEST, ClEAR_DATA
        // and other codes.
        mAdapter = new HistoryListAdapter(this, itemEntitiesData, mListView.getRightViewWidth(), handler);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(mAdapter);
        //点击listview事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Before opening a record, derives its highest altitude from sportdata and stores
                // it on the entity as maxIncline. Splitting on "]," and stripping brackets turns
                // "[[1,0,0,0,0,40],[2,0,0,0,0,90]]" into the samples "1,0,0,0,0,40" and
                // "2,0,0,0,0,90".
                String mxystring = itemEntitiesData.get(position).getSportData();
                String[] mxystrings = mxystring.split("\\],");
                int maxIncline = 0;
                float dis = 0;
                // Must run before the loop so mDistanceNum, mAltitudeNum and mHasAltitude describe
                // this record, not the one opened before.
                getDataNum(itemEntitiesData.get(position));
                for (int t = 0; t < mxystrings.length; t++) {
                    mxystrings[t] = mxystrings[t].replaceAll("\\[", "").replaceAll("\\]\\]", "");
                    String[] temp = mxystrings[t].split(",");
                    // The first sample with too few fields to reach the distance column ends the
                    // scan; later samples are not read.
                    if (temp.length > mDistanceNum) {
                        // 距离每增加50才取一次海拔
                        if (Float.valueOf(temp[mDistanceNum]) - dis >= 50) {
                            dis = Float.valueOf(temp[mDistanceNum]);
                            if (mHasAltitude) {
                                // An unparsable altitude is dropped and the scan goes on with the
                                // next sample.
                                try {
                                    if (maxIncline < Arith.integerValueof(temp[mAltitudeNum])) {
                                        maxIncline = Arith.integerValueof(temp[mAltitudeNum]);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        break;
                    }
                }
                // Stays 0 when the record has no altitude column or no sampled altitude above 0.
                itemEntitiesData.get(position).setMaxIncline(maxIncline);
                // Set to 2 so onResume, which reloads only when FORM_PAGE is 0, does not reload on
                // return from the detail screen unless the value is reset to 0.
                Utility.FORM_PAGE = 2;
                Intent intent = new Intent(RecordActivity.this,
                        RecordDataActivity.class);
                intent.putExtra("data", (Serializable) itemEntitiesData.get(position));
                startActivity(intent);
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_history_swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        nohistoryView = (LinearLayout) findViewById(R.id.nohistoryView);

        // Not cancelable: it stays up until DownloadData or LocalData dismisses it after the first
        // download.
        progressDialog = CustomProgressDialog.createDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loading_data));
    }


    /**
     * Reloads the full, unfiltered list from History_db; the database helper is created once and
     * kept in his.
     */
    private void initData() {
        if (his == null)
            his = new History_db(this);
        if (Utility.isLogin) {
            itemEntitiesData.clear();
            itemEntitiesData.addAll(his.select(Utility.PERSON.getUid()));

            // An empty table triggers a first download of rows from 0 with length 200;
            // DownloadData adds each row through ADD_DATA, then closes this dialog and picks the
            // empty or list view.
            if (itemEntitiesData.size() == 0) {
                progressDialog.show();
                DownloadData downloadData = new DownloadData();
                downloadData.execute(0, DOWNLOAD_NUMBER);
            } else {
                mAdapter.notifyDataSetChanged();
                // A non-empty table is shown at once with no server call; newer server rows arrive
                // only through refresh or load-more.
                nohistoryView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // This refills the list object that the adapter holds.
            itemEntitiesData.clear();
            itemEntitiesData.addAll(his.select("0"));
            // Signed out, the empty view and the list keep whatever visibility they had.
            mAdapter.notifyDataSetChanged();
        }
    }

    /** Reloads the list under the filter chosen in the type popup (-1: all types). */
    private void initDataShownType() {
        if (showType == -1)
            initData();
        else
            initDataSportType("" + showType);
    }

    /**
     * Like initData but only rows whose type equals the given code. With no match the list is left
     * empty, without a notify or a switch to the empty view; the callers of initDataShownType call
     * notifyDataSetChanged right after.
     */
    private void initDataSportType(String type) {
        if (his == null)
            his = new History_db(this);
        if (Utility.isLogin) {
            itemEntitiesData.clear();
            itemEntitiesData.addAll(his.HistorySportTypeList(type, Utility.PERSON.getUid()));

            if (itemEntitiesData.size() > 0) {
                mAdapter.notifyDataSetChanged();
                nohistoryView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                //显示查询的记录列表
            }
        } else {
            // Signed out, the type is ignored and all rows under uid "0" are shown.
            itemEntitiesData.clear();
            itemEntitiesData.addAll(his.select("0"));
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DELETE_REQUEST) {
                if (Utility.isLogin) {
                    // Signed in, the row stays in the list until DeleteData reports
                    // DELETE_SUCCESS. Its position is stored below before DeleteData.onPostExecute
                    // can run, since that callback also runs on the main thread after this call
                    // returns.
                    DeleteData deleteData = new DeleteData();
                    deleteData.execute(itemEntitiesData.get(msg.arg1).getRid());
                    DELETE_POSTION = msg.arg1;
                    RequestDialog.showRequestDialog(RecordActivity.this,
                            getResources().getString(R.string.deleteing));
                } else {
                    // Signed out, the row is deleted among the uid "0" rows and removed from the
                    // list at once, with no server call.
                    DELETE_POSTION = msg.arg1;
                    History_db his = new History_db(RecordActivity.this);
                    his.delete_info("0", itemEntitiesData.get(msg.arg1).getRid());
                    itemEntitiesData.remove(msg.arg1);
                }
                // Notifies on both paths; on the signed-in path nothing has changed yet.
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == DELETE_FAIL) {
                Toast.makeText(RecordActivity.this,
                        getResources().getString(R.string.delete_fail),
                        Toast.LENGTH_LONG).show();
                RequestDialog.closeDialog();
            } else if (msg.what == DELETE_SUCCESS) {
                Toast.makeText(RecordActivity.this,
                        getResources().getString(R.string.delete_success),
                        Toast.LENGTH_LONG).show();
                // Removes the row whose server delete was started; the database row is deleted by
                // DeleteData.onPostExecute.
                itemEntitiesData.remove(DELETE_POSTION);
                mAdapter.notifyDataSetChanged();
                RequestDialog.closeDialog();
            } else if (msg.what == ClEAR_DATA) {
                // Empties only the shown list; the database is untouched.
                itemEntitiesData.clear();
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == Refresh_DATA) {
                // obj is null when mReceiver sends this code with sendEmptyMessage, and then only
                // the adapter is notified.
                ArrayList<HistoryItemEntity> temp = (ArrayList<HistoryItemEntity>) msg.obj;
                if (temp != null) {
                    for (int i = 0; i < temp.size(); i++) {
                        itemEntitiesData.add(temp.get(i));
                    }
                }
                mAdapter.notifyDataSetChanged();
            } else if (msg.what == ADD_DATA) {
                HistoryItemEntity temp = (HistoryItemEntity) msg.obj;
                // A downloaded row is shown only if its type matches the current filter or the
                // filter is -1 (all), and only once: a reload of the table may have listed it
                // already. It is added to the database either way. The type must be numeric.
                for (HistoryItemEntity item : itemEntitiesData)
                    if (item.getRid().equals(temp.getRid()))
                        return;
                // Because showType is static, a filter chosen while a download runs applies to
                // rows that arrive after the change.
                if (showType == Integer.valueOf(temp.getType())) {
                    itemEntitiesData.add(temp);
                } else if (showType == -1) {
                    itemEntitiesData.add(temp);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        // The delete-records setting is read again on every resume, so a change to it shows when
        // the screen comes back.
        mListView.setDeleteItem(setupUtil.isDeleteRecords());
        mAdapter.notifyDataSetChanged();
        // A full reload happens only when FORM_PAGE is 0; setting it to 10 keeps later resumes
        // from reloading until it is 0 again.
        if (Utility.FORM_PAGE == 0) {
            initData();
            Utility.FORM_PAGE = 10;
        }
        super.onResume();
    }

    public void noUpload() {
        // Only for a signed-in user with a uid; each row that no_up returns gets its own
        // Update_local_data task.
        if (Utility.isLogin && Utility.PERSON.getUid() != null) {
            History_db his = new History_db(this);
            List<HistoryItemEntity> items = his.no_up(Utility.PERSON.getUid());
            for (int i = 0; i < items.size(); i++) {
                Update_local_data update_local_data = new Update_local_data();
                update_local_data.execute(items.get(i));
            }
        }
    }

    public void loadTempHistory() {
        // Moves at most one record from the temp table into History_db through tempDataLoad, keyed
        // by the uid in the "local_login" preferences.
        HistoryTemp_db histemp = new HistoryTemp_db(this);
        // The uid comes from the "local_login" preferences and is an empty string when none is stored.
        // The temp table is updated whether or not a record was found.
        HistoryItemEntity item_temp = histemp.no_up(share.getString("uid_local",
                ""));
        histemp.delete_info(share.getString("uid_local", ""));
        History_db his = new History_db(this);
        if (item_temp != null) {
            his.tempDataLoad(item_temp);
        }
    }

    @Override
    public void onLoad() {
        // With all types shown, the next page starts at the current list size and asks for a
        // length of size plus 200: with 200 rows shown, start is 200 and length 400.
        if (showType == -1) {
            DownloadData downloadData = new DownloadData();
            downloadData.execute(itemEntitiesData.size(), itemEntitiesData.size() + DOWNLOAD_NUMBER);
        } else {
            // With a filter, only a signed-in user gets more rows: the page starts at the user's
            // local row count for all types, with length 200. Signed out with a filter, nothing is
            // loaded.
            if (Utility.isLogin) {
                //若是分类列表，也可以在这里加载更多项
                History_db his = new History_db(this);
                int count = his.count(Utility.PERSON.getUid());
                DownloadData downloadData = new DownloadData();
                downloadData.execute(count, DOWNLOAD_NUMBER);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Sync needs the network both open and available; otherwise a no-network dialog is shown
        // and the spinner is stopped.
        if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
            if (Utility.isLogin) {
                // Pending uploads are started first; their results land on their own, apart from
                // the sync below.
                noUpload();
                History_db his = new History_db(RecordActivity.this);
                // maxid_minid returns the largest id at index 0 and the smallest at index 1; both
                // go to the server as the sync range.
                String[] maxmin = his.maxid_minid(Utility.PERSON.getUid());
                String minid = maxmin[1];
                String maxid = maxmin[0];
                synchronous_Record SynchronousData = new synchronous_Record();
                SynchronousData.execute(maxid, minid);

            } else {
                // Signed out there is nothing to sync, so the spinner is stopped at once.
                refreshLayout.setRefreshing(false);
            }
        } else {
            DialogUtil.NoNetDaiog(this);
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void intentFilter() {
        // Listens for sign-out, sign-in and filter changes; the receiver is unregistered in
        // onDestroy.
        IntentFilter it = new IntentFilter();
        it.addAction("outLogin");
        it.addAction("Login");
        it.addAction(POPUP_CHOISE_TYPE);
        registerReceiver(mReceiver, it);
    }

    /**
     * Refresh sync: posts the local id range to "record.php?method=sync" and keeps the server's id
     * list for onPostExecute, which reconciles the database and the list on the main thread.
     */
    class synchronous_Record extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<String, String>();
            // The sync results are stored in activity fields, not returned, and onPostExecute
            // reads them. The rid list is cleared first; the count keeps its last value if a
            // response lacks it.
            synchronous_Record_rids = "";
            // uid and username here come from GetPerson, while the rest of the activity reads
            // Utility.PERSON.
            param.put("uid", GetPerson.getInstance().getPerson(RecordActivity.this).getUid());
            param.put("username", GetPerson.getInstance().getPerson(RecordActivity.this).getUsername());
            param.put("maxid", "" + params[0]);
            param.put("minid", "" + params[1]);
            String result = mConnect.sendHttp("record.php?method=sync",
                    param);
            // A null, empty or unparsable response leaves rids empty, so onPostExecute only stops
            // the spinner.
            if (result != null && !result.equals("")) {
                try {
                    JSONObject json_result2 = new JSONObject(
                            result);
                    if (json_result2.has("count"))
                        synchronous_Record_count = json_result2
                                .getString("count");
                    if (json_result2.has("rids"))
                        synchronous_Record_rids = json_result2
                                .getString("rids");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Reconciles only when the server sent ids.
            if (synchronous_Record_rids != null
                    && !synchronous_Record_rids.equals("")) {
                History_db his = new History_db(RecordActivity.this);
                // The user's local rids, read once before any delete below.
                ArrayList<String> temp = his.user_rids(Utility.PERSON.getUid());
                for (int t = 0; t < temp.size(); t++) {
                    String rid_temp = temp.get(t);
                    // A local rid the server listed is kept; the server string is split again for
                    // each local rid.
                    if (java.util.Arrays.asList(synchronous_Record_rids.split(",")).contains(rid_temp)) {
                        continue;
                    } else {
                        // A local rid the server did not list is removed from the database and
                        // from the list only when its is_upload is 0; rows with other values stay.
                        // The list is walked backwards so a removal does not shift rows not yet
                        // checked.
                        if (Utility.isLogin && his.getRidItemEntity(rid_temp, Utility.PERSON.getUid()).getIs_upload() == 0) {
                            his.delete_info(Utility.PERSON.getUid(),
                                    rid_temp);
                            for (int j = itemEntitiesData.size() - 1; j >= 0; j--)
                                if (rid_temp.equals(itemEntitiesData.get(j).getRid())) itemEntitiesData.remove(j);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                if (synchronous_Record_rids != null) {
                    String[] rid = synchronous_Record_rids.split(",");
                    // Each server rid is looked up in the local rid list. Only rids not found are
                    // downloaded one by one.
                    for (int i = 0; i < rid.length - 1; i++) {
                        if (temp.contains(rid[i])) {
                            continue;
                        } else {
                            DownloadData_Rid downloadData = new DownloadData_Rid();
                            downloadData.execute(rid[i]);
                        }
                    }
                    // Stops the spinner once the downloads are started; each DownloadData_Rid
                    // stops it again when it finishes.
                    refreshLayout.setRefreshing(false);
                }
            } else {
                // No ids from the server means nothing to reconcile.
                refreshLayout.setRefreshing(false);
            }
        }
    }

    public final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Sign-out empties the shown list only; the database rows remain.
            if (action.equals("outLogin")) {
                if (itemEntitiesData.size() > 0)
                    itemEntitiesData.clear();
                mAdapter.notifyDataSetChanged();
            } else if (action.equals("Login")) {
                // Sign-in reloads the unfiltered list for the new uid.
                initData();
            } else if (action.equals(POPUP_CHOISE_TYPE)) {
                // A missing extra gives 0, not -1. showType changes before the reload, so ADD_DATA
                // messages arriving later use the new filter.
                showType = intent.getIntExtra("sportType", 0);
                mAdapter.setSporttype("" + showType);
                itemEntitiesData.clear();
                History_db his = new History_db(RecordActivity.this);
                if (Utility.isLogin) {
                    // HistoryTypeList fills itemEntitiesData in place with rows of this type; the
                    // title icon is updated only on this signed-in path.
                    his.HistoryTypeList("" + intent.getIntExtra("sportType", 0),
                            Utility.PERSON.getUid(), itemEntitiesData);
                    setTitleName(intent.getIntExtra("sportType", 0));
                } else {
                    his.HistoryTypeList("" + intent.getIntExtra("sportType", 0), "0", itemEntitiesData);
                }
                // Shows the empty view or the list according to the result.
                if (itemEntitiesData.size() > 0) {
                    nohistoryView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    //显示查询的记录列表
                } else {
                    //提示无历史记录
                    nohistoryView.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }
                // Sent with no object, so the handler only notifies the adapter again after this
                // code returns.
                handler.sendEmptyMessage(Refresh_DATA);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Maps a type code to the title icon; -1 and any code not listed fall back to the all-types
     * icon.
     */
    private void setTitleName(int type) {
        switch (type) {
            case -1:
                record_type_img.setImageResource(R.drawable.all_hei_0);
                break;
            case 0:
                record_type_img.setImageResource(R.drawable.paobuji_hei_0);
                break;
            case 1:
                record_type_img.setImageResource(R.drawable.tuoyuanji_hei_0);
                break;
            case 2:
                record_type_img.setImageResource(R.drawable.jianshenche_hei_0);
                break;
            case 3:
                record_type_img.setImageResource(R.drawable.huachuanji_hei_0);
                break;
            case 5:
                record_type_img.setImageResource(R.drawable.zoubuji_hei_0);
                break;
            default:
                record_type_img.setImageResource(R.drawable.all_hei_0);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in intentFilter; after this the activity receives no more of
        // these broadcasts.
        unregisterReceiver(mReceiver);
    }

    /**
     * Deletes one record on the server by rid. json_result stays null when signed out, offline or
     * when the response is not a JSON object.
     */
    class DeleteData extends AsyncTask<String, String, String> {
        JSONObject json_result = null;

        @Override
        protected String doInBackground(String... arg0) {
            if (Utility.isLogin && mConnect.isNetOpen() && mConnect.isNetAvailable()) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("uid", GetPerson.getInstance().getPerson(RecordActivity.this).getUid());
                param.put("username", GetPerson.getInstance().getPerson(RecordActivity.this).getUsername());
                param.put("rid", arg0[0]);
                Log.i("wyj", "param：" + param);
                // This request uses sendHttp2 and Utility.delete_history_url, unlike the other
                // tasks.
                String result = mConnect.sendHttp2(Utility.delete_history_url,
                        param);
                try {
                    Log.i("wyj", "删除：" + result);
                    json_result = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Any response whose JSON text contains "rid" counts as success; the local row is then
            // deleted by the rid the server returned, and the handler removes the list row at
            // DELETE_POSTION.
            if (json_result != null && json_result.toString().indexOf("rid") != -1) {
                handler.sendEmptyMessage(DELETE_SUCCESS);
                History_db his = new History_db(RecordActivity.this);
                try {
                    his.delete_info(Utility.PERSON.getUid(), this.json_result.getString("rid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                handler.sendEmptyMessage(DELETE_FAIL);
            }
            // Closes the swiped-open row whether or not the delete worked.
            mListView.hiddenRight(mListView.mPreItemView);
            super.onPostExecute(result);
        }
    }


    /**
     * Loads every stored row for the user, or for uid "0", off the main thread. Each row gets a
     * title from its datetime and is posted as ADD_DATA, so the handler applies the type filter
     * and the duplicate check.
     */
    class LocalData extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            History_db item = new History_db(RecordActivity.this);
            List<HistoryItemEntity> temp;
            if (Utility.isLogin) {
                temp = item.select(Utility.PERSON.getUid());
            } else {
                temp = item.select("0");
            }
            for (HistoryItemEntity data : temp) {
                data.setmTitle(HistoryUtil.time_title(data.getDatetime()));
                Message msg1 = new Message();
                msg1.obj = data;
                msg1.what = ADD_DATA;
                handler.sendMessage(msg1);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The ADD_DATA messages were queued on the main thread ahead of this callback, so the
            // size here already includes them; an empty result falls back to downloading the first
            // 200 rows from the server.
            if (itemEntitiesData.size() < 1) {//本地没有历史数据
                //则直接从服务器下载
                DownloadData downloadData = new DownloadData();
                downloadData.execute(0, DOWNLOAD_NUMBER);
            } else {//若本地有数据则直接显示
                if (progressDialog.isShowing()) {
                    progressDialog.cancel();
                    progressDialog.dismiss();
                }
            }
            mAdapter.notifyDataSetChanged();
            if (itemEntitiesData.size() > 0) {
                nohistoryView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                //显示查询的记录列表
            } else {
                //提示无历史记录
                nohistoryView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Fetches one record by rid from Utility.record_url, saves it in History_db and posts it as
     * ADD_DATA.
     */
    class DownloadData_Rid extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("uid", GetPerson.getInstance().getPerson(RecordActivity.this).getUid());
            param.put("username", GetPerson.getInstance().getPerson(RecordActivity.this).getUsername());
            param.put("rid", arg0[0]);
            String result = mConnect.sendHttp(Utility.record_url,
                    param);
            if (result != null) {
                try {
                    JSONObject json_rid = new JSONObject(result);
                    // Each field defaults to an empty string when the response lacks it; mid alone
                    // defaults to "0".
                    String rid = "";
                    String mid = "";
                    String model = "";
                    String runtime = "";
                    String calories = "";
                    String score = "";
                    String datetime = "";
                    String type = "";
                    String serial = "";
                    String distance = "";
                    String steps = "";
                    String sportdata = "";
                    String mapid = "";
                    String refid = "";
                    String gid = "";
                    String state = "";
                    String device = "";
                    String freetime = "";
                    String count = "";
                    String timestamp = "";
                    String datatype = "";
                    if (json_rid.has("rid"))
                        rid = json_rid.getString("rid");
                    if (json_rid.has("mid"))
                        mid = json_rid.getString("mid");
                    else
                        mid = "0";
                    if (json_rid.has("model"))
                        model = json_rid.getString("model");
                    if (json_rid.has("runtime"))
                        runtime = json_rid.getString("runtime");
                    if (json_rid.has("calories"))
                        calories = json_rid.getString("calories");
                    if (json_rid.has("score"))
                        score = json_rid.getString("score");
                    if (json_rid.has("datetime"))
                        datetime = json_rid.getString("datetime");
                    if (json_rid.has("type"))
                        type = json_rid.getString("type");
                    if (json_rid.has("serial"))
                        serial = json_rid.getString("serial");
                    if (json_rid.has("distance"))
                        distance = json_rid.getString("distance");
                    if (json_rid.has("steps"))
                        steps = json_rid.getString("steps");
                    if (json_rid.has("sportdata"))
                        sportdata = json_rid.getString("sportdata");
                    if (json_rid.has("mapid"))
                        mapid = json_rid.getString("mapid");
                    if (json_rid.has("refid"))
                        refid = json_rid.getString("refid");
                    if (json_rid.has("gid"))
                        gid = json_rid.getString("gid");
                    if (json_rid.has("state"))
                        state = json_rid.getString("state");
                    if (json_rid.has("device"))
                        device = json_rid.getString("device");
                    if (json_rid.has("freetime"))
                        freetime = json_rid.getString("freetime");
                    if (json_rid.has("count"))
                        count = json_rid.getString("count");
                    if (json_rid.has("timestamp"))
                        timestamp = json_rid.getString("timestamp");
                    if (json_rid.has("datatype"))
                        datatype = json_rid.getString("datatype");

                    HistoryItemEntity item_temp = new HistoryItemEntity();
                    item_temp.setRid(rid);
                    // mid, runtime, steps, calories and the user's uid must be numeric strings:
                    // Integer.valueOf and Float.valueOf throw NumberFormatException, which the
                    // JSONException catch does not cover.
                    item_temp.setMid(Integer.valueOf(mid));
                    item_temp.setUid(Integer.valueOf(Utility.PERSON.getUid()));
                    item_temp.setModel(model);
                    item_temp.setRuntime(Integer.valueOf(runtime));
                    item_temp.setUsername(Utility.PERSON.getNickname());
                    // Calories are parsed as a float and truncated toward zero, so "152.8" is
                    // stored as 152.
                    item_temp.setCalories((int) Float.valueOf(calories).floatValue());
                    item_temp.setScore(score);
                    item_temp.setDatetime(datetime);
                    item_temp.setType(type);
                    item_temp.setSerial(serial);
                    item_temp.setDistance(Arith.integerValueof(distance));
                    item_temp.setSteps(Integer.valueOf(steps));
                    item_temp.setSportData(sportdata);
                    // An empty mapid or refid is stored as 0.
                    if (mapid.equals(""))
                        item_temp.setMapid(0);
                    else
                        item_temp.setMapid(Integer.valueOf(mapid));
                    if (refid.equals(""))
                        item_temp.setRefid(0);
                    else
                        item_temp.setRefid(Integer.valueOf(refid));
                    // Downloaded rows get is_upload 0, the value synchronous_Record checks before
                    // removing a row the server no longer lists.
                    item_temp.setIs_upload(0);
                    item_temp.setmTitle(HistoryUtil.time_title(item_temp.getDatetime()));
                    item_temp.setGid(gid);
                    item_temp.setState(state);
                    item_temp.setDevice(device);
                    item_temp.setFreetime(freetime);
                    item_temp.setCount(count);
                    item_temp.setTimestamp(timestamp);
                    // An empty datatype becomes "0", which getDataNum reads as the default column
                    // layout.
                    if (datatype != null && !datatype.equals(""))
                        item_temp.setDatatype(datatype);
                    else
                        item_temp.setDatatype("0");
                    item_temp.setIs_calculated("0");
                    History_db his = new History_db(RecordActivity.this);
                    his.add(item_temp);
                    Message msg1 = new Message();
                    msg1.obj = item_temp;
                    msg1.what = ADD_DATA;
                    handler.sendMessage(msg1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Reloads from the database under the current filter, replacing the list the ADD_DATA
            // messages built, then stops the refresh spinner.
            initDataShownType();
            mAdapter.notifyDataSetChanged();
            refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads one local record to Utility.saverecord_url and, on success, passes the server's rid
     * to update_info together with the row's uid and datetime.
     */
    class Update_local_data extends AsyncTask<HistoryItemEntity, String, String> {
        String result = "";

        @Override
        protected String doInBackground(HistoryItemEntity... arg0) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("uid", GetPerson.getInstance().getPerson(RecordActivity.this).getUid());
            param.put("username", GetPerson.getInstance().getPerson(RecordActivity.this).getUsername());
            param.put("datetime", arg0[0].getDatetime());
            param.put("type", "" + (arg0[0].getType()));
            param.put("model", arg0[0].getModel());
            param.put("serial", arg0[0].getSerial());
            param.put("runtime", "" + arg0[0].getRuntime());
            param.put("distance", "" + arg0[0].getDistance());
            param.put("calories", "" + arg0[0].getCalories());
            param.put("steps", "" + arg0[0].getSteps());
            // score is sent as "0" for every upload.
            param.put("score", "0");
            // Types below 10 declare seven columns with distance at index 5; types from 10 up
            // declare eight with distance at index 7, matching getDataNum's defaults.
            if (Integer.valueOf(arg0[0].getType()) < 10)
                param.put("datatype", "v,h,f,b,t,l,u");
            else
                param.put("datatype", "v,h,f,b,t,w,j,l");
            param.put("sportdata", arg0[0].getSportData());
            param.put("mapid", "" + arg0[0].getMapid());
            param.put("refid", "" + arg0[0].getRefid());
            // Offline, nothing is sent and the row is left as it is; onPostExecute still reloads.
            if (mConnect.isNetOpen() && mConnect.isNetAvailable()) {
                result = mConnect.sendHttp(
                        Utility.saverecord_url, param);
                String rid = "";
                String reason = "";
                try {
                    // A missing "err" key throws after rid has been read, so rid is kept and
                    // reason stays empty.
                    JSONObject rid_str = new JSONObject(result);
                    rid = rid_str.getString("rid");
                    reason = rid_str.getString("err");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success means err is not "21" and a rid came back. rid is tested before result,
                // so when result is null the parse above failed, rid is still empty, and
                // result.equals is never reached.
                if (!"21".equals(reason) && !"".equals(rid) && !result.equals("")) {
                    History_db his = new History_db(RecordActivity.this);
                    his.update_info(rid, "" + arg0[0].getUid(), arg0[0].getDatetime());
                }
            }
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
            // mAdapter is null only before initView has run.
            if (mAdapter != null) {
                initDataShownType();
                mAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Downloads one page of records: params are start and length, plus maxid and minid when four
     * values are given. Each item of the JSON array is saved in History_db and posted as ADD_DATA;
     * nothing is requested when signed out or offline.
     */
    class DownloadData extends AsyncTask<Integer, String, String> {

        @Override
        protected String doInBackground(Integer... params) {
            if (Utility.isLogin && mConnect.isNetOpen() && mConnect.isNetAvailable()) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("uid", GetPerson.getInstance().getPerson(RecordActivity.this).getUid());
                param.put("username", GetPerson.getInstance().getPerson(RecordActivity.this).getUsername());
                param.put("start", "" + params[0]);
                param.put("length", "" + params[1]);
                if (params.length == 4) {
                    param.put("maxid", "" + params[2]);
                    param.put("minid", "" + params[3]);
                }
                String result = mConnect.sendHttp(Utility.record_url, param);
                if (result != null) {
                    try {
                        // The try covers the whole loop, so a JSONException on one item stops the
                        // items after it from being saved.
                        JSONArray json_result = new JSONArray(result);
                        for (int i = 0; i < json_result.length(); i++) {
                            JSONObject json_rid = json_result.getJSONObject(i);
                            String rid = "";
                            String mid = "";
                            String model = "";
                            String runtime = "";
                            String calories = "";
                            String score = "";
                            String datetime = "";
                            String type = "";
                            String serial = "";
                            String distance = "";
                            String steps = "";
                            String sportdata = "";
                            String gid = "";
                            String state = "";
                            String device = "";
                            String freetime = "";
                            String count = "";
                            String timestamp = "";
                            String datatype = "";
                            if (json_rid.has("rid"))
                                rid = json_rid.getString("rid");
                            if (json_rid.has("mid"))
                                mid = json_rid.getString("mid");
                            else
                                mid = "0";
                            if (json_rid.has("model"))
                                model = json_rid.getString("model");
                            if (json_rid.has("runtime"))
                                runtime = json_rid.getString("runtime");
                            if (json_rid.has("calories"))
                                calories = json_rid.getString("calories");
                            if (json_rid.has("score"))
                                score = json_rid.getString("score");
                            if (json_rid.has("datetime"))
                                datetime = json_rid.getString("datetime");
                            if (json_rid.has("type"))
                                type = json_rid.getString("type");
                            if (json_rid.has("serial"))
                                serial = json_rid.getString("serial");
                            if (json_rid.has("distance"))
                                distance = json_rid.getString("distance");
                            if (json_rid.has("steps"))
                                steps = json_rid.getString("steps");
                            if (json_rid.has("sportdata"))
                                sportdata = json_rid.getString("sportdata");
                            if (json_rid.has("gid"))
                                gid = json_rid.getString("gid");
                            if (json_rid.has("state"))
                                state = json_rid.getString("state");
                            if (json_rid.has("device"))
                                device = json_rid.getString("device");
                            if (json_rid.has("freetime"))
                                freetime = json_rid.getString("freetime");
                            if (json_rid.has("count"))
                                count = json_rid.getString("count");
                            if (json_rid.has("timestamp"))
                                timestamp = json_rid.getString("timestamp");
                            if (json_rid.has("datatype"))
                                datatype = json_rid.getString("datatype");

                            Log.i("wyj", "跑步机型号:" + model);
                            // Unlike DownloadData_Rid, mapid and refid are not read here, so those
                            // entity fields are not set. The same numeric rule holds for mid,
                            // runtime, steps and calories: a NumberFormatException is not caught
                            // by the JSONException handler.
                            HistoryItemEntity item_temp = new HistoryItemEntity();
                            item_temp.setRid(rid);
                            item_temp.setMid(Integer.valueOf(mid));
                            item_temp.setUid(Integer.valueOf(Utility.PERSON.getUid()));
                            item_temp.setModel(model);
                            item_temp.setRuntime(Integer.valueOf(runtime));
                            item_temp.setUsername(Utility.PERSON.getNickname());
                            item_temp.setCalories((int) Float.valueOf(calories).floatValue());
                            item_temp.setScore(score);
                            item_temp.setDatetime(datetime);
                            item_temp.setType(type);
                            item_temp.setSerial(serial);
                            item_temp.setDistance(Arith.integerValueof(distance));
                            item_temp.setSteps(Integer.valueOf(steps));
                            item_temp.setSportData(sportdata);
                            item_temp.setIs_upload(0);
                            item_temp.setmTitle(HistoryUtil.time_title(item_temp.getDatetime()));
                            item_temp.setGid(gid);
                            item_temp.setState(state);
                            item_temp.setDevice(device);
                            item_temp.setFreetime(freetime);
                            item_temp.setCount(count);
                            item_temp.setTimestamp(timestamp);
                            if (datatype != null && !datatype.equals(""))
                                item_temp.setDatatype(datatype);
                            else
                                item_temp.setDatatype("0");
                            item_temp.setIs_calculated("0");
                            History_db his = new History_db(RecordActivity.this);
                            his.add(item_temp);
                            Message msg1 = new Message();
                            msg1.obj = item_temp;
                            msg1.what = ADD_DATA;
                            handler.sendMessage(msg1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            mAdapter.notifyDataSetChanged();
            // The queued ADD_DATA messages have been handled by now, so this size reflects the
            // downloaded page after filtering.
            if (itemEntitiesData.size() > 0) {
                nohistoryView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                //显示查询的记录列表
            } else {
                //提示无历史记录
                nohistoryView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
            // Closes the first-load dialog if initData opened it, and ends any refresh spinner.
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
            }
            refreshLayout.setRefreshing(false);
            super.onPostExecute(result);
        }
    }


    @Override
    public void onClick(View v) {
        // The selector toggles the popup. On opening, the icon matching showType gets its _hei
        // drawable and the others _hui; any value other than 0, 1, 2, 3 and 5, including -1, marks
        // rank_quanbu.
        if (v == record_choise_sport_type) {
            if (modelPopupWindow.isShowing()) {
                modelPopupWindow.dismiss();
            } else {
                modelPopupWindow.showAsDropDown(record_choise_sport_type);
                if (showType == 0) {
                    rank_quanbu.setImageResource(R.drawable.all_hui);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hei);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hui);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hui);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hui);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hui);
                } else if (showType == 5) {
                    rank_quanbu.setImageResource(R.drawable.all_hui);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hui);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hei);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hui);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hui);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hui);
                } else if (showType == 2) {
                    rank_quanbu.setImageResource(R.drawable.all_hui);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hui);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hui);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hei);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hui);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hui);
                } else if (showType == 1) {
                    rank_quanbu.setImageResource(R.drawable.all_hui);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hui);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hui);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hui);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hei);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hui);
                } else if (showType == 3) {
                    rank_quanbu.setImageResource(R.drawable.all_hui);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hui);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hui);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hui);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hui);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hei);
                } else {
                    rank_quanbu.setImageResource(R.drawable.all_hei);
                    rank_paobuji.setImageResource(R.drawable.paobuji_hui);
                    rank_zoubuji.setImageResource(R.drawable.zoubuji_hui);
                    rank_jianshenche.setImageResource(R.drawable.jianshenche_hui);
                    rank_tuoyuanji.setImageResource(R.drawable.tuoyuanji_hui);
                    rank_huachuanqi.setImageResource(R.drawable.huachuanji_hui);
                }
            }
        } else if (v == back_btn) {
            finish();
        } else {
            // Only the six popup icons reach this branch: rank_quanbu sends -1, rank_paobuji 0,
            // rank_zoubuji 5, rank_jianshenche 2, rank_tuoyuanji 1 and rank_huachuanqi 3. The code
            // is committed before the broadcast, so a later onCreate restores it.
            Message message = new Message();
            message.what = SHOWTYPE;
            if (v == rank_quanbu) {
                message.arg1 = -1;
                editor.putInt("showType", -1);
                modelPopupWindow.dismiss();
            } else if (v == rank_paobuji) {
                message.arg1 = 0;
                editor.putInt("showType", 0);
                modelPopupWindow.dismiss();
            } else if (v == rank_zoubuji) {
                message.arg1 = 5;
                editor.putInt("showType", 5);
                modelPopupWindow.dismiss();
            } else if (v == rank_jianshenche) {
                message.arg1 = 2;
                editor.putInt("showType", 2);
                modelPopupWindow.dismiss();
            } else if (v == rank_tuoyuanji) {
                message.arg1 = 1;
                editor.putInt("showType", 1);
                modelPopupWindow.dismiss();
            } else if (v == rank_huachuanqi) {
                message.arg1 = 3;
                editor.putInt("showType", 3);
                modelPopupWindow.dismiss();
            }
            editor.commit();
            Intent it = new Intent();
            it.setAction(POPUP_CHOISE_TYPE);
            it.putExtra("sportType", message.arg1);
            // mReceiver applies the new filter; in this class showType is changed only there and
            // in onCreate.
            sendBroadcast(it);
        }
    }
}
