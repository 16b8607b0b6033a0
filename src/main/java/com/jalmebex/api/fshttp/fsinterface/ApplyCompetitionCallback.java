package com.jalmebex.api.fshttp.fsinterface;

public interface ApplyCompetitionCallback {
	/** err: the server's result code as text. */
	void onSuccessfully(String err);

	void onFailure(String err);
}
