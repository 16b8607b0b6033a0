/*
 * Shows one device's picture. The image is requested from a URL built from the model and image
 * fields. When no bitmap comes back at once, a bundled placeholder is chosen by a type number
 * derived from the model.
 */
package com.dravitro;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.BaseApplication;
import com.lib.bluetooth.bean.TreadmillInfoModel;
import com.sunny.R;
import com.utils.AsyncBitmapLoade;
import com.utils.Utility;
import com.utils.Utils;

public class IndoorDeviceFragment extends Fragment {
	private TreadmillInfoModel mModel;

	private ImageView mDeviceImage;
	private int type = 0;

	public IndoorDeviceFragment() {
	}

	/**
	 * mModel is set only here. A fragment the system recreates through the empty constructor has
	 * no model, so iniData is skipped.
	 */
	public IndoorDeviceFragment(TreadmillInfoModel mModel) {
		this.mModel = mModel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_fragment, null);
		initUI(view);
		if (mModel != null) {
			iniData();
		}
		return view;
	}

	private void initUI(View view) {
		mDeviceImage = (ImageView) view.findViewById(R.id.device_image);
	}

	private void iniData() {
		// getModel() must hold a decimal number, or Long.valueOf throws NumberFormatException. The
		// quotient is truncated, for example 536870913 / 268435456 = 2.
		type = (int) (Long.valueOf(mModel.getModel()) / 268435456L);
		// The URL is Utility.TreadmillImage, then the model, the literal "&image=" and the image
		// field.
		String path = Utility.TreadmillImage + mModel.getModel() + "&image="
				+ mModel.getImage();

		AsyncBitmapLoade loade = new AsyncBitmapLoade();
		// A non-null return is shown immediately, and the callback sets whatever bitmap it is
		// handed onto the view.
		Bitmap b = loade.loadBitmap(mDeviceImage, path,
				new AsyncBitmapLoade.ImageCallBack() {

					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {

						imageView.setImageBitmap(bitmap);
					}
				});
		if (b != null) {
			mDeviceImage.setImageBitmap(b);
		} else {
			// Type values other than 0, 1, 2, 3 and 5 leave the image unchanged here.
			if (type == 0) {
				mDeviceImage.setImageBitmap(Utils.readBitMap(
						BaseApplication.getApplication(),
						R.drawable.saomiaomoren_paobuji));
			} else if (type == 1) {
				mDeviceImage.setImageBitmap(Utils.readBitMap(
						BaseApplication.getApplication(),
						R.drawable.saomiaomoren_tuoyuanji));
			} else if (type == 2) {
				mDeviceImage.setImageBitmap(Utils.readBitMap(
						BaseApplication.getApplication(),
						R.drawable.saomiaomoren_jianshenche));
			} else if (type == 3) {
				mDeviceImage.setImageBitmap(Utils.readBitMap(
						BaseApplication.getApplication(),
						R.drawable.saomiaomoren_huachuanji));
			}else if(type == 5){
				mDeviceImage.setImageBitmap(Utils.readBitMap(
						BaseApplication.getApplication(),
						R.drawable.saomiaomoren_zoubuji));
			}
		}

	}
}
