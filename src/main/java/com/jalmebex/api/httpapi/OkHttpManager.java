package com.jalmebex.api.httpapi;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form POSTs through one shared OkHttp client. Replies reach the IBaseHttpResponse on the main
 * thread: the body on status 200, otherwise the status code or the I/O error message.
 */
public class OkHttpManager {
	private OkHttpClient client = new OkHttpClient();
	private Handler handler = new Handler(Looper.getMainLooper());

	/** cls: the type the reply maps to; every caller reads the plain string, so it is not used. */
	public void requestAsyncPost(String url, final IBaseHttpResponse response, Class<?> cls, ContentValues params) {
		FormBody.Builder form = new FormBody.Builder();
		for (String key : params.keySet()) {
			// Like NetConnect, pairs with a null value are left out.
			if (params.getAsString(key) != null) {
				form.add(key, params.getAsString(key));
			}
		}
		Request request = new Request.Builder().url(url).post(form.build()).build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						response.onFailure(e.getMessage());
					}
				});
			}

			@Override
			public void onResponse(Call call, Response reply) throws IOException {
				final int code = reply.code();
				final String body;
				try {
					body = reply.body().string();
				} catch (IOException e) {
					onFailure(call, e);
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (code == 200) {
							response.onSuccessfullyString(body);
						} else {
							response.onFailure("" + code);
						}
					}
				});
			}
		});
	}
}
