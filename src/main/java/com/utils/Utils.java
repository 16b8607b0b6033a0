package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class Utils {

	private static Typeface typeface;

	/** Decodes a drawable resource with a low-memory configuration. */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore close failure
			}
		}
	}

	/** Shows the figures of a TextView in the app's number font (asset texttype.otf). */
	public static void setTextType(TextView textView) {
		if (typeface == null) {
			typeface = Typeface.createFromAsset(textView.getContext().getAssets(), "texttype.otf");
		}
		textView.setTypeface(typeface);
	}
}
