/*
 * Sends a plan request for the logged-in user and, when the server answers with code 0, removes
 * that plan's rows from both local plan tables and tells the UI with message 1005. The request
 * carries only the uid. The plan id used for the local delete comes from the static
 * MyplanDetailMorePopup.pid_update, so that popup's update button must have set it earlier for
 * rows to be removed.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.dorlaria.custom.MyplanDetailMorePopup;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除计划
 */
public class UptadePlanAsyncTask extends AsyncTask<String, String, String> {

    private Handler handler;
    private NetConnect netConnect;
    private CustomProgressDialog progressDialog = null;
    private Context context;
    private PlanDetailInfo_db mPlanDetailInfo_db;
    private PlanDetailList_db mPlanDetailList_db;

    public UptadePlanAsyncTask(Context context,NetConnect netConnect,CustomProgressDialog progressDialog,Handler handler) {
        this.context = context;
        this.netConnect = netConnect;
        this.progressDialog = progressDialog;
        this.handler = handler;

        // Both table helpers are built from the given context here rather than passed in as in the
        // list task.
        this.mPlanDetailInfo_db = new PlanDetailInfo_db(this.context);
        this.mPlanDetailList_db = new PlanDetailList_db(this.context);
    }

    @Override
    protected String doInBackground(String... strings) {
        // The request is skipped, and onPostExecute receives null, unless the user is flagged as
        // logged in with a non-null uid.
        if (Utility.isLogin && GetPerson.getInstance().getPerson(context)!=null && GetPerson.getInstance().getPerson(context).getUid()!=null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid",GetPerson.getInstance().getPerson(context).getUid());
            if (handler != null) {
                netConnect.setHandle(handler);
            }
            // Only uid is sent; the plan id is not part of the request.
            return netConnect.sendHttp2(NewUtitity.Delete_Plan_Url, params);
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
            this.progressDialog.dismiss();
        }
        if (s != null) {
            try {
                JSONObject object = new JSONObject(s);
                // Only code 0 counts as success. Other codes, a missing code or a null reply
                // produce no message and no local change.
                if(object.has("code") && object.getInt("code")==0){//成功
                    // The local delete and the 1005 message both depend on a handler, so without a
                    // handler nothing changes locally even on success.
                    if (this.handler != null) {
                        // pid_update is a static field written by the popup's update button. If it
                        // is still null, the success message is sent but no rows are deleted.
                        if(MyplanDetailMorePopup.pid_update !=null) {//数据库操作
                            mPlanDetailInfo_db.delete_info(GetPerson.getInstance().getPerson(context).getUid(), MyplanDetailMorePopup.pid_update);
                            mPlanDetailList_db.delete_info(GetPerson.getInstance().getPerson(context).getUid(), MyplanDetailMorePopup.pid_update);
                        }
                        Message msg = new Message();
                        msg.what = 1005;
                        this.handler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (this.progressDialog != null && this.progressDialog.isShowing()) {
                    this.progressDialog.cancel();
                    this.progressDialog.dismiss();
                }
            }
        }
    }
}
