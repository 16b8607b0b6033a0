package com.bean;

import com.base.BaseApplication;
import com.utils.SetupUtil;

/**
 * One row of a map's ranking. distance is in metres.
 */
public class RankModel {
	private String uid;
	private String username;
	private String nickname;
	private String photo;
	private String rank;
	private String gender;
	private String city;
	private int runtime;// 秒
	private int distance;

	/** Distance as text in the display unit: metres, or mile thousandths in English units. */
	public String getShowDistance() {
		if (new SetupUtil(BaseApplication.getInstance()).isEnglishUnit())
			return String.valueOf(distance / 1.6093);
		return String.valueOf(distance);
	}

	public void setUid(String uid) { this.uid = uid; }
	public String getUsername() { return username; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getPhoto() { return photo; }
	public void setPhoto(String photo) { this.photo = photo; }
	public String getRank() { return rank; }
	public void setRank(String rank) { this.rank = rank; }
	public void setGender(String gender) { this.gender = gender; }
	public void setCity(String city) { this.city = city; }
	public int getRuntime() { return runtime; }
	public void setRuntime(int runtime) { this.runtime = runtime; }
	public void setDistance(int distance) { this.distance = distance; }
}
