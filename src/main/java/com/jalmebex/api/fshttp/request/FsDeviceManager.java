/*
 * A lazily created singleton. It posts model and serial as form fields through the OkHttpManager
 * registered in BridgesFatory, then turns the reply into one DeviceModel. For a status-200 reply,
 * the raw text goes to the callback first, followed by either onFailure or onSuccessfully. Other
 * status codes and network errors reach only onFailure, with OkHttpManager's text.
 */
package com.jalmebex.api.fshttp.request;

import android.content.ContentValues;

import com.jalmebex.api.bridge.BridgesFatory;
import com.jalmebex.api.fshttp.bean.DeviceModel;
import com.jalmebex.api.fshttp.fsinterface.DowanloadDeviceCallback;
import com.jalmebex.api.httpapi.IBaseHttpResponse;
import com.jalmebex.api.httpapi.OkHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a machine model's details from the server. Results come through the callback on the
 * main thread.
 */
public class FsDeviceManager {
    private static FsDeviceManager instance;

    /**
     * synchronized, so two concurrent first calls still create a single instance.
     */
    public static synchronized FsDeviceManager getInstance() {
        if (instance == null) {
            instance = new FsDeviceManager();
        }
        return instance;
    }

    /**
     * A reply with "err" or one that is not JSON goes to onFailure; otherwise the model, with
     * absent fields as "", goes to onSuccessfully.
     */
    public void downloadDeviceRequest(String model, String serial, final DowanloadDeviceCallback callback) {
        ContentValues postContent = new ContentValues();
        postContent.put("model", model);
        postContent.put("serial", serial);
        // getBridge returns null when nothing is registered under this key, so registration must
        // happen before any request.
        OkHttpManager okHttpManager = (OkHttpManager) BridgesFatory.getBridge("com.fitshow.lib.HTTP");
        okHttpManager.requestAsyncPost(FsHttpUrls.device_url, new IBaseHttpResponse() {
            @Override
            public void onSuccessfullyString(String response) {
                // The raw reply is passed on even when parsing then fails.
                callback.onSuccessfullyString(response);
                try {
                    JSONObject job = new JSONObject(response);
                    // The presence of "err" decides the outcome, whatever its value.
                    if (job.has("err")) {
                        callback.onFailure(job.getString("err"));
                    } else {
                        // optString gives "" for an absent field.
                        callback.onSuccessfully(new DeviceModel(job.optString("model"), job.optString("url"),
                                job.optString("image"), job.optString("name"), job.optString("manufacturer"),
                                job.optString("remark")));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is passed whole as the error text.
                    callback.onFailure(response);
                }
            }

            @Override
            public void onFailure(String err) {
                callback.onFailure(err);
            }

            // OkHttpManager calls only onSuccessfullyString and onFailure, so this stays empty.
            @Override
            public void onSuccessfully(Object rep) {
            }
        }, Object.class, postContent);
    }
}
