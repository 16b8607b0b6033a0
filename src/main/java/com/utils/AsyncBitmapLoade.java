/*
 * Cache is static, shared by every instance and keyed by URL. Each miss starts its own thread, so
 * two calls for the same URL before the first download finishes both download it. A download that
 * fails or does not decode is only logged, and the callback is then never called.
 */
package com.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads machine images: a bitmap already fetched is returned at once; otherwise null is returned
 * and the callback gets the bitmap on the main thread once it has downloaded.
 */
public class AsyncBitmapLoade {
	/**
	 * Without an overridden sizeOf, LruCache counts entries rather than bytes: it keeps 20 bitmaps
	 * whatever their size.
	 */
	private static LruCache<String, Bitmap> imageCache = new LruCache<String, Bitmap>(20);
	private Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		Bitmap bitmap = imageCache.get(imageURL);
		if (bitmap != null)
			return bitmap;
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(imageURL).openConnection();
					conn.setConnectTimeout(NetConnect.TIME_OUT);
					conn.setReadTimeout(NetConnect.TIME_OUT);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						imageCache.put(imageURL, bitmap);
						handler.post(new Runnable() {
							@Override
							public void run() {
								imageCallBack.imageLoad(imageView, bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}
}
