/*
 * Builds and shows a full-screen plan menu anchored to the bottom as soon as it is constructed,
 * and each of its buttons dismisses it after acting. The list button opens the plan overview and
 * the update button opens plan selection with request code 1000. The abandon button hands the pid
 * to DialogUtil. The update button also copies the pid into the static pid_update, which
 * UptadePlanAsyncTask reads later.
 */
package com.dorlaria.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorlaria.activity.ChoosePlanActivity;
import com.dorlaria.activity.OverViewPlanActivity;
import com.sunny.R;
import com.utils.DialogUtil;

public class MyplanDetailMorePopup extends PopupWindow {

    Context mContext;
    String pid;
    Activity mActivity;
    LinearLayout empty_linear;
    Intent intent2 = null;
    /**
     * Static, so the value outlives this popup and is shared with UptadePlanAsyncTask. It keeps
     * the last pid chosen for update until another update click replaces it.
     */
    public static String pid_update = null;

    public MyplanDetailMorePopup(Context context, View view,String pid) {
        this.mContext = context;
        this.pid = pid;
        // The context must be an Activity, because the buttons start activities through it and the
        // cast throws otherwise.
        mActivity = (Activity)context;
        View contentView = View.inflate(context, R.layout.activity_myplandetail_popup, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With a background set, focus and outside touches enabled, touches outside the content
        // and the back key dismiss the popup.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setAnimationStyle(R.style.AnimBottom);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setContentView(contentView);
        // The popup is shown inside the constructor, so creating one is enough to display it.
        this.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        this.update();
        Button list_btn = (Button)contentView.findViewById(R.id.myplay_detail_list);
        Button update_btn = (Button)contentView.findViewById(R.id.myplay_detail_update);
        Button abandon_btn = (Button)contentView.findViewById(R.id.myplay_detail_abandon);
        Button cancel_btn = (Button)contentView.findViewById(R.id.item_popupwindows_cancel);
        empty_linear = (LinearLayout)contentView.findViewById(R.id.empty_linear);

        // The empty area fills the rest of the full-screen popup, so tapping it closes the menu.
        empty_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyplanDetailMorePopup.this.dismiss();
            }
        });

        list_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2 = new Intent(mActivity, OverViewPlanActivity.class);
                intent2.putExtra("detail_plan_pid",pid);
                mActivity.startActivity(intent2);
                MyplanDetailMorePopup.this.dismiss();
            }
        });

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent2 = new Intent(mActivity, ChoosePlanActivity.class);
                intent2.putExtra("detail_plan_pid",pid);
                // Set before the chooser starts, so the pid is in place for UptadePlanAsyncTask
                // when the flow returns.
                pid_update = pid;
                // The result for request 1000 is delivered to the hosting activity's
                // onActivityResult, not to this popup.
                mActivity.startActivityForResult(intent2 ,1000);
                MyplanDetailMorePopup.this.dismiss();
            }
        });
        abandon_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtil.abandonPlanDialog(mActivity,pid);
                MyplanDetailMorePopup.this.dismiss();
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyplanDetailMorePopup.this.dismiss();
            }
        });
    }
}
