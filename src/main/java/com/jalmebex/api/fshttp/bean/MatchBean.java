package com.jalmebex.api.fshttp.bean;

/**
 * A competition as the match lists send it; start and end times are in seconds.
 */
public class MatchBean extends com.bean.MatchBean {

	public MatchBean(int mid, String name, long starttime, long endtime, int state, int type,
			String image, int member, int value, int bool) {
		this.mid = mid;
		this.name = name;
		this.starttime = starttime;
		this.endtime = endtime;
		this.state = state;
		this.type = type;
		this.image = image;
		this.member = member;
		this.value = value;
		this.bool = bool;
	}
}
