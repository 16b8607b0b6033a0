/*
 * Asks the user to confirm deleting a record. On confirm it posts a DELETE_REQUEST message with
 * the record position to the Handler supplied by the caller, then closes. Cancel only closes the
 * dialog. The dialog deletes nothing itself; the handler's owner does the deletion.
 */
package com.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.telrovik.RecordActivity;
import com.sunny.R;

public class IsDeleteRecordDialog extends Dialog implements View.OnClickListener {

	private Button confirmBtn;
	private Button cancelBtn;

	/**
	 * This is the index sent back in msg.arg1 so the receiver knows which record to remove. For
	 * example, position 3 produces a message with what=DELETE_REQUEST and arg1=3.
	 */
	private int position;
	Handler dele_message;

	Activity mActivity;
	Context context;
	int layoutRes;

	public IsDeleteRecordDialog(Context context, String id, int position,
			Handler delemessage) {
		super(context);
		this.context = context;
		this.position = position;
		dele_message = delemessage;
		mActivity = (Activity) context;
	}

	public IsDeleteRecordDialog(Context context, int layoutRes, int index,
			Handler dele_message) {
		super(context);
		this.context = context;
		this.position = index;
		this.layoutRes = layoutRes;
		this.dele_message = dele_message;
		mActivity = (Activity) context;
	}

	public IsDeleteRecordDialog(Context context, int theme, int layoutRes,
			int index, Handler delemessage) {
		super(context, theme);
		this.context = context;
		this.position = index;
		this.layoutRes = layoutRes;
		dele_message = delemessage;
		mActivity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must provide update_confirm_btn and update_cancel_btn, because both are
		// looked up and used without a null check.
		setContentView(layoutRes);
		confirmBtn = (Button) findViewById(R.id.update_confirm_btn);
		cancelBtn = (Button) findViewById(R.id.update_cancel_btn);

		confirmBtn.setTextColor(0xFF1E90FF);
		cancelBtn.setTextColor(0xFF1E90FF);

		confirmBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancel_btn:
			this.dismiss();
			break;
		case R.id.update_confirm_btn:

			// sendMessage only queues the message on the handler's looper, so the deletion runs
			// after this click handler returns and after the dialog has been dismissed.
			Message msg = new Message();
			msg.what = RecordActivity.DELETE_REQUEST;
			msg.arg1 = position;
			dele_message.sendMessage(msg);
			this.dismiss();
			break;
		}
	}
}
