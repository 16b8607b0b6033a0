/*
 * Loads device images over HTTP. getStreamFromURL opens a raw response stream for a full URL.
 * setDeviceImg prefixes a relative image name with BLEUtility.TreadmillImage and asks an
 * AsyncBitmapLoade for the bitmap, passing a callback that sets any bitmap it is handed. It shows
 * the immediate result, or the default resource when that is null.
 */
package com.utils;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.lib.bluetooth.utils.BLEUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//获取网络图片
public class HttpUtils {
	
	/**
	 * Returns null when the URL is malformed or the connection fails, so callers must check the
	 * result and close the stream themselves. No timeout is set on this connection.
	 */
	public static InputStream getStreamFromURL(String path) {
		InputStream inputStream = null;
		try {
			URL url = new URL(path);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			inputStream = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * 设置设备图片，图片为空时使用默认图片
	 * 
	 * @param url
	 * @param devName
	 * @param imageview
	 * @param def
	 */
	public static void setDeviceImg(String url, String devName, ImageView imageview, int def) {
		// A null or empty name shows the default resource and skips the request entirely.
		if (url == null || url.equals("")) {
			imageview.setImageResource(def);
			return;
		}
		String imgPath = BLEUtility.TreadmillImage + url;
		
		AsyncBitmapLoade asyncBitmapLoader = new AsyncBitmapLoade();// 获取图片
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageview, imgPath, new AsyncBitmapLoade.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				Log.i("dev", "请求图片2:" + bitmap);
				imageView.destroyDrawingCache();// 清楚原有的缓存，更换新的图片
				imageView.setImageBitmap(bitmap);
			}
		});
		Log.i("dev", "请求图片3:" + bitmap);
		// A null immediate result shows the default image. The callback can still replace it if
		// the loader invokes it.
		if (bitmap == null) {
			imageview.setImageResource(def);
		} else {
			imageview.setImageBitmap(bitmap);
		}
	}
	
}
