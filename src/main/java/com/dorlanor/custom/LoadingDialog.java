/*
 * Builds a fresh loading dialog from the loading layout on each createLoadingDialog call, with the
 * hint text set; the caller shows it and later dismisses it.
 */
package com.dorlanor.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sunny.R;

public class LoadingDialog {
	
	Context context;
	
	public LoadingDialog(Context context) {
		super();
		this.context = context;
	}

	public Dialog createLoadingDialog(String hint) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.layout_loading_dialog, null);// 得到加载view
		TextView tipTextView = (TextView) v.findViewById(R.id.loading_text_tv);// 提示文字
		tipTextView.setText(hint);// 设置加载信息

		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view); 
		// 创建自定义样式dialog
		Dialog loadingDialog = new Dialog(context, R.style.dialog);
		// The back key cannot cancel it, so the code that shows it must dismiss it when loading
		// ends.
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));// 设置布局
		return loadingDialog;
	}
}
