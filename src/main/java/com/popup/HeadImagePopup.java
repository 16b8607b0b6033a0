/*
 * Full-screen bottom popup that shows itself as soon as it is built. Each tap dismisses it;
 * gallery and camera then check their permission and start the picker on the host activity only
 * when it is already granted. A missing permission is only requested here, so nothing opens from
 * that tap and the user has to choose again after granting.
 */
package com.popup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.custom.CircularImageView;
import com.sunny.R;

import java.io.File;

/**
 * Bottom menu for a new head image: the gallery answers the host's request 1, the camera writes
 * tempPath and answers request 2. Missing permissions are asked for with codes 1001 and 1002.
 */
public class HeadImagePopup extends PopupWindow implements View.OnClickListener {

	private Activity mActivity;
	/**
	 * File path the camera app is told to write its photo to.
	 */
	private String tempPath;

	public HeadImagePopup(Activity activity, CircularImageView anchor, String tempPath) {
		this.mActivity = activity;
		this.tempPath = tempPath;
		View contentView = View.inflate(activity, R.layout.popup_head_image, null);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.AnimBottom);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		contentView.findViewById(R.id.head_image_gallery).setOnClickListener(this);
		contentView.findViewById(R.id.head_image_camera).setOnClickListener(this);
		contentView.findViewById(R.id.head_image_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.head_image_empty).setOnClickListener(this);
		// Showing from the constructor means creating an instance is enough to display it.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.head_image_gallery) {
			if (granted(Manifest.permission.READ_EXTERNAL_STORAGE, 1001)) {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				mActivity.startActivityForResult(intent, 1);
			}
		} else if (v.getId() == R.id.head_image_camera) {
			if (granted(Manifest.permission.CAMERA, 1002)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity,
							mActivity.getPackageName() + ".provider", new File(tempPath)));
				} else {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
				}
				mActivity.startActivityForResult(intent, 2);
			}
		}
	}

	private boolean granted(String permission, int requestCode) {
		// Returns true only when the permission is already held; otherwise it asks for it and
		// returns false, so the caller starts nothing this time.
		if (ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		ActivityCompat.requestPermissions(mActivity, new String[] { permission }, requestCode);
		return false;
	}
}
