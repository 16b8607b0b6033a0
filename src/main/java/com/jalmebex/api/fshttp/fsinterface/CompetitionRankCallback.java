/*
 * Receives the ranking lists in one map, or an error text.
 */
package com.jalmebex.api.fshttp.fsinterface;

import java.util.List;
import java.util.Map;

public interface CompetitionRankCallback {
	/** Keyed by FsCompetitionDataRequest.myself_rankdata and rankdata. */
	void onSuccessfully(Map<String, List> data);

	void onFailure(String err);
}
