/*
 * Filled field by field through setters; the shown class has no getters.
 */
package com.jalmebex.api.fshttp.bean;

/**
 * One entry of a competition ranking; rank -1 stands for "--" (no rank).
 */
public class RankBean {
	private int rank;
	private int res;
	private int uid;
	private String nickname;
	private int gender;
	private String image;
	private int state;

	public void setRank(int rank) { this.rank = rank; }
	public void setRes(int res) { this.res = res; }
	public void setUid(int uid) { this.uid = uid; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public void setGender(int gender) { this.gender = gender; }
	public void setImage(String image) { this.image = image; }
	public void setState(int state) { this.state = state; }
}
