/*
 * Applies the same lazy lookup to a ranking row: each getter finds its widget by id once under the
 * kept row view and returns that reference on later calls.
 */
package com.dorlanor.custom;

import android.view.View;
import android.widget.TextView;

import com.custom.CiccularNetworkImageView;
import com.sunny.R;
import com.utils.Utils;

public class MyRankListViewItemCache {
	private View myBaseView;
	private TextView maponline_item_ranking_num;
	private TextView maponline_item_ranking_nickname;
	private TextView maponline_item_ranking_time;
	private CiccularNetworkImageView maponline_item_ranking_img;
	public MyRankListViewItemCache(View view) {
		myBaseView=view;
	}
	/**
	 * Returns the row passed to the constructor, the view every getter searches within.
	 */
	public View getMyBaseView() {
		return myBaseView;
	}
	public TextView getMaponline_item_ranking_num() {
		if (maponline_item_ranking_num==null) {
			maponline_item_ranking_num=(TextView) myBaseView.findViewById(R.id.maponline_item_ranking_num);
		}
			return maponline_item_ranking_num;
	}

	public TextView getMaponline_item_ranking_nickname() {
		if (maponline_item_ranking_nickname==null) {
			maponline_item_ranking_nickname=(TextView) myBaseView.findViewById(R.id.maponline_item_ranking_nickname);
		}
		return maponline_item_ranking_nickname;
	}
	public TextView getMaponline_item_ranking_time() {
		if (maponline_item_ranking_time==null) {
			// Utils.setTextType runs only on the first lookup, so each holder applies it once
			// rather than on every call.
			maponline_item_ranking_time=(TextView) myBaseView.findViewById(R.id.maponline_item_ranking_time);
			Utils.setTextType(maponline_item_ranking_time);
		}
		return maponline_item_ranking_time;
	}

	public CiccularNetworkImageView getMaponline_item_ranking_img() {
		// The cast expects a CiccularNetworkImageView at this id; a different view type throws
		// ClassCastException.
		if (maponline_item_ranking_img==null) {
			maponline_item_ranking_img=(CiccularNetworkImageView) myBaseView.findViewById(R.id.maponline_item_ranking_img);
		}
		return maponline_item_ranking_img;
	}
}
