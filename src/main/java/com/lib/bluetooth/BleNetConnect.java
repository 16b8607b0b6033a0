/*
 * Checks for a network and sends blocking HTTP POST requests, recording the last problem as an
 * integer state code. isNetOpen reads the active network and must run before isNetAvailable, which
 * reuses it. Both send methods form-encode the parameters as UTF-8, allow 20 seconds to connect
 * and 20 seconds for data, and return the body of a 200 response or null. Callers read getState
 * and reset it with setState.
 */
package com.lib.bluetooth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.example.lib_hdb.R;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BleNetConnect {

	private Context context = null;
	private NetworkInfo net = null;
	/**
	 * 0 means no problem seen, 2 no active network, 3 network not available, 4 a request threw. A
	 * successful request does not reset it; only the constructor and setState do.
	 */
	private int mState = 0;
	public String SERVICE_IP = "http://backend.example/interface/";
	public String photo_url = "user.php?method=loadimage";
	public String photo_SDcare = "/sdcard/Vendor/.nomedia/";

	public BleNetConnect(Context c) {
		this.context = c;
		mState = 0;
	}

	// 检查是否有网络连接是否可用
	public boolean isNetOpen() {
		net = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (net == null) {// 手机是否开启网络
			mState = 2;
			return false;
		} else
			return true;

	}

	// 检查是否有网络连接是否可用
	public boolean isNetAvailable() {
		// net is set only by isNetOpen, so call that first and go on only when it returned true.
		if (net.isAvailable()) {// 网络是否可连接状态
			return true;
		} else {
			mState = 3;
			return false;
		}

	}

	// 发送HTTP数据
	@SuppressWarnings("deprecation")
	public String sendHttp(String method, List<NameValuePair> params) {
		HttpResponse httpResponse = null;
		String strResult = null;

		// method is a path under SERVICE_IP, such as the value held in photo_url.
		String add = SERVICE_IP + method;
		HttpClient httpClient = new DefaultHttpClient();
		// 设置连接超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
		// 设置 Socket 超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 20000);
		HttpPost httpPost = new HttpPost(add);

		try {
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// execute blocks until a reply or a timeout, so this must run off the main thread. A
			// status other than 200 returns null and leaves mState unchanged.
			httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			// Only protocol errors show the toast. Other exceptions, including I/O timeouts, just
			// set state 4. Requests run on worker threads, so the toast is shown on the main thread.
			showTimeoutToast();
			mState = 4;
			e.printStackTrace();
		} catch (Exception e) {
			mState = 4;
			e.printStackTrace();
		}
		return strResult;
	}

	// 发送HTTP数据
	@SuppressWarnings("deprecation")
	public String sendHttp2(String add, List<NameValuePair> params) {
		HttpResponse httpResponse = null;
		String strResult = null;

		HttpClient httpClient = new DefaultHttpClient();

		// 设置连接超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);

		// 设置 Socket 超时
		httpClient.getParams().setParameter(
				CoreConnectionPNames.SO_TIMEOUT, 20000);

		HttpPost httpPost = new HttpPost(add);
		try {
			if (params != null)
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity(),
						HTTP.UTF_8);
			}
		} catch (ClientProtocolException e) {
			showTimeoutToast();
			mState = 4;
			e.printStackTrace();
		} catch (Exception e) {
			mState = 4;
			e.printStackTrace();
		}
		return strResult;
	}

	private void showTimeoutToast() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(context, R.string.Network_connection_timeout,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void setState() {
		mState = 0;
	}

	public int getState() {
		return mState;
	}
}
