package com.jalmebex.api.fshttp.fsinterface;

import com.jalmebex.api.fshttp.bean.DeviceModel;

public interface DowanloadDeviceCallback {
	/** The raw reply, before it is parsed. */
	void onSuccessfullyString(String result);

	void onSuccessfully(DeviceModel model);

	void onFailure(String msg);
}
