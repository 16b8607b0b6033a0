/*
 * Receives a competition list, or an error text.
 */
package com.jalmebex.api.fshttp.fsinterface;

import com.jalmebex.api.fshttp.bean.MatchBean;

import java.util.List;

public interface CompetitionDataCallback {
	void onSuccessfully(List<MatchBean> list);

	void onFailure(String err);
}
