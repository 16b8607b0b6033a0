/*
 * Keeps at most one loading dialog in the static mDialog. showRequestDialog dismisses any earlier
 * one, then builds a new one with creatRequestDialog and shows it. closeDialog dismisses and
 * clears it, so calling it again does nothing.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

import com.sunny.R;
import com.utils.Utility;

/**
 * 请求对话框
 */
public class RequestDialog {
    
	static Dialog mDialog;
	public static void showRequestDialog(Context context, String messageText){
	    if( mDialog!=null ){
	        mDialog.dismiss();
	        mDialog = null;
	    }
	    mDialog = creatRequestDialog(context,messageText);
	    // Touches outside the window do not dismiss it.
	    mDialog.setCanceledOnTouchOutside(false);
	    mDialog.show();
	}
	/**
	 * 关闭dialog
	 */
	public static void closeDialog() {
	    if(mDialog!=null){
            mDialog.dismiss();
            mDialog=null;
        }
	}
	
	/**
	 * 创建请求Dialog，消息为空时显示默认文字
	 */
	public static Dialog creatRequestDialog(Context context, String messageText) {
        Dialog dialog = new Dialog(context, R.style.dialog);// 创建自定义样式dialog
        dialog.setContentView(R.layout.dialog_layout);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The width is 60 percent of widthPixels, truncated by the int cast; for example, 1080
		// gives 648.
		params.width = (int) (Utility.dm.widthPixels * 0.6) ;
		TextView tvLoad = (TextView)dialog.findViewById(R.id.tvLoad);
		// A null or empty message falls back to the default string resource.
		if( null!=messageText && messageText.length()!=0 ){
		    tvLoad.setText(messageText);
		}else {
            tvLoad.setText(R.string.sending_request);
        }
		return dialog;
    }
	
}
