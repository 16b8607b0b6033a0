/*
 * Share popup: initShareParams copies the text, image path and bitmap of a ShareModel into one
 * ShareParams, and showShareWindow builds a grid with one cell per platform that ShareSDK lists,
 * labelled by its name. initShareParams has to run before a cell is tapped, since a tap passes the
 * stored params as they are, null included. showShareWindow only builds the content; nothing here
 * shows the window.
 */
package com.share;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.sunny.R;

/**
 * Bottom popup listing the share platforms. A tap shares the model on that platform; the outcome
 * goes to the listener set by the caller, who also dismisses the window.
 */
public class SharePopupWindow extends PopupWindow {
	private Context context;
	private PlatformActionListener platformActionListener;
	private Platform.ShareParams shareParams;

	public SharePopupWindow(Context context) {
		this.context = context;
	}

	/**
	 * Read at tap time, so a listener set after showShareWindow still applies to the next share.
	 */
	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void initShareParams(ShareModel shareModel) {
		shareParams = new Platform.ShareParams();
		shareParams.setText(shareModel.getText());
		shareParams.setImagePath(shareModel.getImagePath());
		shareParams.setImageData(shareModel.getImageBitmap());
	}

	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.share_popup, null);
		// Final so the click handler can index it; grid positions match array positions because
		// the names are built in the same order.
		final Platform[] platforms = ShareSDK.getPlatformList();
		String[] names = new String[platforms.length];
		for (int i = 0; i < platforms.length; i++)
			names[i] = platforms[i].getName();
		GridView grid = (GridView) view.findViewById(R.id.share_grid);
		grid.setAdapter(new ArrayAdapter<String>(context, R.layout.share_item, names));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				platforms[position].setPlatformActionListener(platformActionListener);
				platforms[position].share(shareParams);
			}
		});
		view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Content, size, focus and background are set after the views are wired.
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		setAnimationStyle(R.style.AnimBottom);
	}
}
