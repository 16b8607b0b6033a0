/*
 * Shows a window with a title, a content text, a confirm button and a close button. The caller
 * supplies the layout, content and title through the five-argument constructor. onCreate binds the
 * views and registers this object as the click listener for both buttons. Confirm calls
 * UpdateManager.showDownloadDialog with the stored context and then dismisses; close only
 * dismisses.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.me.model.UpdateManager;
import com.sunny.R;

//版本提示Dialog
public class UpdateManagerDialog extends Dialog implements View.OnClickListener {
    private TextView confirmBtn;//升级点击事件
    private ImageView cancelBtn;//关闭点击事件
    private TextView Update_content;//升级内容
    private TextView title_conten;//title

    String content;
    String titleContent;
    Context context;
    int layoutRes;

    Activity mActivity;

    /**
     * Every constructor casts context to Activity, so passing any other Context throws
     * ClassCastException at construction.
     */
    public UpdateManagerDialog(Context context) {
        super(context);
        this.context = context;
        mActivity = (Activity) context;
    }


    public UpdateManagerDialog(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        mActivity = (Activity) context;
    }


    /**
     * Only this constructor sets content and title; the other two leave them null.
     */
    public UpdateManagerDialog(Context context, int themeResId, int layoutRes, String content, String title) {
        super(context, themeResId);
        this.content = content;
        this.titleContent = title;
        this.context = context;
        this.layoutRes = layoutRes;
        mActivity = (Activity) context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // layoutRes must contain all four ids looked up below, because a missing view makes
        // findViewById return null and the next call on it fail.
        setContentView(layoutRes);
        /*获取升级弹出窗体的ID*/
        confirmBtn = (TextView) findViewById(R.id.update_confirm_btn);
        cancelBtn = (ImageView) findViewById(R.id.update_cancel_btn);
        Update_content = (TextView) findViewById(R.id.Update_content);
        Update_content.setText(content);
        title_conten = (TextView) findViewById(R.id.title_conten);
        title_conten.setText(titleContent);
        /*窗体的ID响应的事件*/
        confirmBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_cancel_btn:
                dismiss();
                break;
            case R.id.update_confirm_btn:
                /*程序升级下载最新版本*/
                UpdateManager.showDownloadDialog(context);
                dismiss();
                break;
        }
    }


}
