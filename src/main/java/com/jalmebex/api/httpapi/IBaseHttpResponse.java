package com.jalmebex.api.httpapi;

/**
 * Outcome of an OkHttpManager request, delivered on the main thread.
 */
public interface IBaseHttpResponse {
	void onSuccessfullyString(String response);

	void onSuccessfully(Object rep);

	void onFailure(String err);
}
