/*
 * Fetches one training plan and its task list for the logged-in user, caches both in local tables
 * and passes them to the UI through a Handler. The constructor only stores the request values.
 * doInBackground adds the user's uid to them and sends the request off the UI thread.
 * onPostExecute runs on the UI thread with the reply: it closes the progress dialog, then either
 * forwards a status code or parses the reply. For a parsed reply it stores the plan with
 * PlanDetailInfo_db and sends message 1003, then stores each task with PlanDetailList_db and sends
 * the whole list in message 1004.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课时信息
 */
public class TraningListAsyncTask extends AsyncTask<String, String, String> {
    private NetConnect netConnect;
    private CustomProgressDialog progressDialog = null;
    private Context context;
    private Handler handler;

    /**
     * Either helper may be null; every write below is skipped when its helper is null, so parsing
     * and messaging still happen.
     */
    private PlanDetailInfo_db mPlanDetailInfo_db;
    private PlanDetailList_db mPlanDetailList_db;

    private String language;
    /**
     * These four fields and language are sent unchanged as the lid, pid, datetime, state and l
     * parameters.
     */
    private String level_pid = null;
    private String choose_pid = null;
    private String selecteData = null;
    private int state = 0;

    public TraningListAsyncTask(Context context, NetConnect netConnect, CustomProgressDialog progressDialog, Handler handler,
                                PlanDetailInfo_db mPlanDetailInfo_db, PlanDetailList_db mPlanDetailList_db,
                                String level_pid,String choose_pid,String selecteData,int state,String language) {
        this.context = context;
        this.netConnect = netConnect;
        this.progressDialog = progressDialog;
        this.handler = handler;

        this.mPlanDetailInfo_db = mPlanDetailInfo_db;
        this.mPlanDetailList_db = mPlanDetailList_db;
        this.level_pid = level_pid;
        this.choose_pid = choose_pid;
        this.selecteData = selecteData;
        this.language = language;
        this.state = state;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Without a login flag and a non-null uid no request is made, and the null result makes
        // onPostExecute do nothing beyond closing the dialog.
        if (Utility.isLogin && GetPerson.getInstance().getPerson(context) != null &&
                GetPerson.getInstance().getPerson(context).getUid() != null) {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("pid", choose_pid);
            hashMap.put("datetime", selecteData);
            hashMap.put("l", language);
            hashMap.put("lid", level_pid);
            hashMap.put("uid", GetPerson.getInstance().getPerson(context).getUid());
            // The int is sent as its decimal text, for example state 2 becomes "2".
            hashMap.put("state", state + "");
            if (handler != null) {
                netConnect.setHandle(this.handler);
            }
            // The returned string is handed by AsyncTask to onPostExecute on the UI thread.
            return netConnect.sendHttp2(NewUtitity.Plan_TraningList_url, hashMap);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The dialog is closed before the reply is looked at, so it disappears on every outcome,
        // including a null reply.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
        if (s != null) {
            try {
                JSONObject object = new JSONObject(s);
                // A top-level "code" key marks a status reply with no plan data. Only 1001 and
                // 1002 are forwarded, with msg.what set to that code, and any other code is
                // dropped without a message.
                if (object.has("code")) {
                    if (object.getInt("code") == 1001) {
                        if (this.handler != null) {
                            Message msg = new Message();
                            msg.what = 1001;
                            this.handler.sendMessage(msg);
                        }
                    } else if (object.getInt("code") == 1002) {
                        if (this.handler != null) {
                            Message msg = new Message();
                            msg.what = 1002;
                            this.handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Without "code" the reply object itself is the plan, and each field is copied
                    // only when its key is present, so absent keys leave the setter uncalled.
                    TraningListBean entity = new TraningListBean();
                    // Unlike the request check, this also rejects an empty uid, so an empty uid is
                    // never written into the stored row.
                    if (GetPerson.getInstance().getPerson(context) != null &&
                            GetPerson.getInstance().getPerson(context).getUid() != null &&
                            !GetPerson.getInstance().getPerson(context).getUid().equals("")) {
                        entity.setUid(GetPerson.getInstance().getPerson(context).getUid());//uid标识不同用户
                    }
                    if (object.has("id")) {
                        entity.setId(object.getString("id"));//计划id
                    }
                    if (object.has("name")) {
                        entity.setName(object.getString("name"));
                    }
                    if (object.has("image")) {
                        entity.setImage(object.getString("image"));
                    }
                    if (object.has("type")) {
                        entity.setType(object.getString("type"));
                    }
                    if (object.has("training")) {
                        entity.setTraining(object.getString("training"));
                    }
                    if (object.has("distance")) {
                        entity.setDistance(object.getString("distance"));
                    }
                    if (object.has("endtime")) {
                        entity.setEndtime(object.getString("endtime"));
                    }
                    if (object.has("count")) {
                        entity.setCount(object.getString("count"));
                    }
                    if (object.has("level")) {
                        entity.setLevel(object.getString("level"));
                    }
                    if (object.has("state")) {
                        entity.setState(object.getString("state"));
                    }
                    // The plan row is written before any message is sent, so a handler that reads
                    // the table on 1003 already sees it.
                    if (this.mPlanDetailInfo_db != null) {
                        this.mPlanDetailInfo_db.add(entity);
                    }
                    // 1003 is sent before the task array is parsed, so the handler always gets the
                    // plan before the task list.
                    if (this.handler != null) {
                        Message msg = new Message();
                        msg.what = 1003;
                        msg.obj = entity;
                        this.handler.sendMessage(msg);
                    }
                    List<TraningTaskBean> listData = new ArrayList<TraningTaskBean>();
                    // With no "task" key no 1004 message is sent at all. An empty array still
                    // sends 1004 with an empty list.
                    if (object.has("task")) {
                        JSONArray obj = object.getJSONArray("task");
                        for (int i = 0; i < obj.length(); i++) {
                            TraningTaskBean entity2 = new TraningTaskBean();
                            // A task field is set only when its key exists and its value is
                            // non-empty, so blank values leave that property unset.
                            if (obj.getJSONObject(i).has("name") && obj.getJSONObject(i).getString("name") != null &&
                                    !obj.getJSONObject(i).getString("name").equals("")) {
                                entity2.setName(obj.getJSONObject(i).getString("name"));
                            }
                            if (obj.getJSONObject(i).has("state") && obj.getJSONObject(i).getString("state") != null &&
                                    !obj.getJSONObject(i).getString("state").equals("")) {
                                entity2.setState(obj.getJSONObject(i).getString("state"));
                            }
                            if (obj.getJSONObject(i).has("v") && obj.getJSONObject(i).getString("v") != null &&
                                    !obj.getJSONObject(i).getString("v").equals("")) {
                                entity2.setV(obj.getJSONObject(i).getString("v"));
                            }
                            if (obj.getJSONObject(i).has("p") && obj.getJSONObject(i).getString("p") != null &&
                                    !obj.getJSONObject(i).getString("p").equals("")) {
                                entity2.setP(obj.getJSONObject(i).getString("p"));
                            }
                            if (obj.getJSONObject(i).has("time") && obj.getJSONObject(i).getString("time") != null &&
                                    !obj.getJSONObject(i).getString("time").equals("")) {
                                entity2.setTime(obj.getJSONObject(i).getString("time"));
                            }
                            if (obj.getJSONObject(i).has("signature") && obj.getJSONObject(i).getString("signature") != null &&
                                    !obj.getJSONObject(i).getString("signature").equals("")) {
                                entity2.setSignature(obj.getJSONObject(i).getString("signature"));
                            }
                            if (obj.getJSONObject(i).has("t") && obj.getJSONObject(i).getString("t") != null &&
                                    !obj.getJSONObject(i).getString("t").equals("")) {
                                entity2.setT(obj.getJSONObject(i).getString("t"));
                            }
                            // Every task takes the plan's id from the outer object, tying the task
                            // rows to their plan. If "id" is absent, getString throws
                            // JSONException here, which skips 1004 while any rows already added
                            // stay stored.
                            entity2.setId(object.getString("id"));
                            if (GetPerson.getInstance().getPerson(context) != null &&
                                    GetPerson.getInstance().getPerson(context).getUid() != null &&
                                    !GetPerson.getInstance().getPerson(context).getUid().equals("")) {
                                entity2.setUid(GetPerson.getInstance().getPerson(context).getUid());//uid标识不同用户
                            }
                            // Each task is stored as soon as it is built, so a parse failure on a
                            // later element leaves the earlier tasks in the table.
                            if (this.mPlanDetailList_db != null) {
                                this.mPlanDetailList_db.add(entity2);
                            }
                            listData.add(entity2);
                        }
                        if (this.handler != null) {
                            Message msg = new Message();
                            msg.what = 1004;
                            msg.obj = listData;
                            this.handler.sendMessage(msg);
                        }
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, a non-object array element or a missing required key ends here.
                // Messages sent before the failure are not withdrawn.
                e.printStackTrace();
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.cancel();
                    this.progressDialog.dismiss();
                }
            }
        }
    }
}
