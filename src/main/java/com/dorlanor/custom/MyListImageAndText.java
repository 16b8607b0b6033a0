/*
 * Holds the values shown for one competition or map entry in a list, with no logic beyond storing
 * and returning them. The two constructors fill different subsets of the fields: the long one
 * takes competition details and the short one takes map values. Fields a constructor doesn't take
 * stay at 0 or null until a setter is called.
 */
package com.dorlanor.custom;

public class MyListImageAndText {
	private int mapid;
	private String competitonName;
	private String competitonNameEn;
	private int type;
	private String image;		
	private String status;	
	private String sportdata;
	/**
	 * Values such as joinNum, calories and altitude are kept as strings exactly as passed in; only
	 * distance is an int.
	 */
	private String joinNum;			
	private int distance ;			
	private String calories ;	
	private String altitude;		
	private String champion;			
	private String timeOrChampion;	
	private String stime;			
	private String etime;		
	private String summary;
	private int hot;
	private int member;
	private int drawerType;
	/**
	 * Leaves every int at 0 and every string null, for filling through setters.
	 */
	public MyListImageAndText(){}
	
	/**
	 * Sets all fields except hot and drawerType, which stay 0. Here image comes after type, but
	 * the short constructor takes it before the names; all of these are Strings, so a misplaced
	 * argument still compiles.
	 */
	public MyListImageAndText(int mapid, String competitonName,
			String competitonNameEn, int type, String image, String status,
			String sportdata, String joinNum, int distance, String calories,
			String altitude, String champion, String timeOrChampion,
			String stime, String etime, String summary, int member) {
		super();
		this.mapid = mapid;
		this.competitonName = competitonName;
		this.competitonNameEn = competitonNameEn;
		this.type = type;
		this.image = image;
		this.status = status;
		this.sportdata = sportdata;
		this.joinNum = joinNum;
		this.distance = distance;
		this.calories = calories;
		this.altitude = altitude;
		this.champion = champion;
		this.timeOrChampion = timeOrChampion;
		this.stime = stime;
		this.etime = etime;
		this.summary = summary;
		this.member = member;
	}

	/**
	 * Takes the values IndoorMapDataBean holds for a map (image URL, names, type, sumDistance,
	 * hot, drawerType). It leaves status, the times, summary and the other texts null, and member
	 * 0.
	 */
	public MyListImageAndText(int mapid, String imgUrl, String nameCn,
			String nameEn, int type, int sumDistance, int hot,int drawerType) {
		super();
		this.mapid = mapid;
		this.image = imgUrl;
		this.competitonName = nameCn;
		this.competitonNameEn = nameEn;
		this.type = type;
		// sumDistance is stored as distance, so getDistance returns the value passed here as
		// sumDistance.
		this.distance = sumDistance;
		this.hot = hot;
		this.drawerType = drawerType;
	}
	
	public int getDrawerType() {
		return drawerType;
	}

	public void setDrawerType(int drawerType) {
		this.drawerType = drawerType;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getMapid() {
		return mapid;
	}
	public void setMapid(int mapid) {
		this.mapid = mapid;
	}
	public String getCompetitonName() {
		return competitonName;
	}
	public void setCompetitonName(String competitonName) {
		this.competitonName = competitonName;
	}
	public String getCompetitonNameEn() {
		return competitonNameEn;
	}
	public void setCompetitonNameEn(String competitonNameEn) {
		this.competitonNameEn = competitonNameEn;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSportdata() {
		return sportdata;
	}
	public void setSportdata(String sportdata) {
		this.sportdata = sportdata;
	}
	public String getJoinNum() {
		return joinNum;
	}
	public void setJoinNum(String joinNum) {
		this.joinNum = joinNum;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getCalories() {
		return calories;
	}
	public void setCalories(String calories) {
		this.calories = calories;
	}
	public String getAltitude() {
		return altitude;
	}
	public void setAltitude(String altitude) {
		this.altitude = altitude;
	}
	public String getChampion() {
		return champion;
	}
	public void setChampion(String champion) {
		this.champion = champion;
	}
	public String getTimeOrChampion() {
		return timeOrChampion;
	}
	public void setTimeOrChampion(String timeOrChampion) {
		this.timeOrChampion = timeOrChampion;
	}
	public String getStime() {
		return stime;
	}
	public void setStime(String stime) {
		this.stime = stime;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}

	/**
	 * Only the long constructor or setMember sets this; entries built by the short constructor
	 * report 0.
	 */
	public int getMember() {
		return member;
	}

	public void setMember(int member) {
		this.member = member;
	}

}
