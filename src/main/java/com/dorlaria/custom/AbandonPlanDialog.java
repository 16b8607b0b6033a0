/*
 * Shows a confirm/cancel dialog for abandoning a plan. Confirm schedules a delayed network check
 * and then a Volley request with the user's uid. On code 0 it deletes the plan's rows for that uid
 * and pid from both local tables, sets result 4 on the hosting activity, finishes it and shows a
 * success toast. Cancel only dismisses the dialog. Every constructor requires the context to be an
 * Activity, and onStop cancels requests tagged with this dialog.
 */
package com.dorlaria.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.base.BaseApplication;
import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.main.MainActivity;
import com.sunny.R;
import com.utils.DialogUtil;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;
import com.utils.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AbandonPlanDialog extends Dialog implements View.OnClickListener {
    Context context;
    Activity mActivity;
    int layoutRes;
    private Button confirmBtn,cancelBtn;

    private String pid;
    private Handler handler;
    private PlanDetailInfo_db plan_db;//计划
    private PlanDetailList_db planList_db;//计划详细

    private NetConnect mConnect;

    public AbandonPlanDialog(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException when the context is not an Activity; the response
        // handler relies on it to set a result and finish.
        mActivity = (Activity)context;

        this.planList_db = new PlanDetailList_db(context);
        this.plan_db = new PlanDetailInfo_db(context);
        this.mConnect = new NetConnect(BaseApplication.getInstance());
    }

    public AbandonPlanDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        mActivity = (Activity)context;

        this.planList_db = new PlanDetailList_db(context);
        this.plan_db = new PlanDetailInfo_db(context);
        this.mConnect = new NetConnect(BaseApplication.getInstance());
    }

    /**
     * Only this constructor stores a handler; the pid-taking constructors are the ones that give
     * abandonPlan a plan id to delete.
     */
    public AbandonPlanDialog(Context context, int theme, int layoutRes,String pid,Handler handler) {
        super(context, theme);
        this.context = context;
        this.layoutRes = layoutRes;
        this.pid = pid;
        this.handler = handler;
        mActivity = (Activity)context;

        this.planList_db = new PlanDetailList_db(context);
        this.plan_db = new PlanDetailInfo_db(context);
        this.mConnect = new NetConnect(BaseApplication.getInstance());
    }

    public AbandonPlanDialog(Context context, int theme, int layoutRes,String pid) {
        super(context, theme);
        this.context = context;
        this.layoutRes = layoutRes;
        this.pid = pid;
        mActivity = (Activity)context;

        this.planList_db = new PlanDetailList_db(context);
        this.plan_db = new PlanDetailInfo_db(context);
        this.mConnect = new NetConnect(BaseApplication.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout given at construction must contain both button ids, because onCreate sets
        // text color and listeners on them without null checks.
        setContentView(layoutRes);

        this.confirmBtn = (Button)findViewById(R.id.abandon_myplan_confrim_btn);
        this.cancelBtn = (Button)findViewById(R.id.abandon_myplan_cancel_btn);

        // The ARGB int has alpha 0xff, so the blue text is fully opaque.
        this.confirmBtn.setTextColor(0xff1e90ff);
        this.cancelBtn.setTextColor(0xff1e90ff);

        this.confirmBtn.setOnClickListener(this);
        this.cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.abandon_myplan_confrim_btn:
                // The runnable goes to a Handler on the current looper and runs 200 ms later,
                // after the dialog has already been dismissed below.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // With no network a no-network dialog is shown instead. With a network but
                        // no logged-in uid nothing happens at all.
                        if(mConnect.isNetOpen() && mConnect.isNetAvailable()) {
                            if (Utility.isLogin && GetPerson.getInstance().getPerson(context) != null && GetPerson.getInstance().getPerson(context).getUid() != null) {
                                abandonPlan(pid,GetPerson.getInstance().getPerson(context).getUid());
                            }
                        }else{
                            DialogUtil.NoNetDaiog(context);
                        }
                    }
                }, 200);
                // The dialog closes at once, before the posted check or the request runs.
                dismiss();
                break;
            case R.id.abandon_myplan_cancel_btn:
                dismiss();
                break;
        }
    }

    private void abandonPlan(final String pid,String uid){
        // The uid is appended straight to the URL and the pid is not sent. This StringRequest
        // constructor issues a GET.
        StringRequest request = new StringRequest(NewUtitity.Abandon_Plan_Url+uid, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(s!=null && !s.equals("")) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // A reply without "code" makes getInt throw, which is caught and logged. A
                        // non-zero code changes nothing.
                        if (object.getInt("code") == 0) {
                            // Rows are removed for the current uid and the pid captured when
                            // abandonPlan was called.
                            plan_db.delete_info(GetPerson.getInstance().getPerson(context).getUid(), pid);
                            planList_db.delete_info(GetPerson.getInstance().getPerson(context).getUid(), pid);
                            // Result code 4 with this intent goes back to whichever activity
                            // started the hosting one, and finish closes the hosting activity.
                            Intent intent2 = new Intent(context, MainActivity.class);
                            ((Activity)context).setResult(4,intent2);
                            ((Activity)context).finish();
                            Toast.makeText(context,((Activity)context).getResources().getString(R.string.myplay_detail_abandon_success), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every Volley failure, whatever its cause, shows the same timeout message.
                Toast.makeText(context,((Activity)context).getResources().getString(R.string.Network_connection_timeout), Toast.LENGTH_LONG).show();
            }
        });
        // The dialog is the tag, so the cancelAll in onStop matches exactly the requests this
        // dialog queued.
        request.setTag(this);
        VolleyHelper.getSingleton().addRequest(request);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops any still-pending request tagged with this dialog when the dialog stops.
        VolleyHelper.getSingleton().getmRequestQueue().cancelAll(this);
    }
}
