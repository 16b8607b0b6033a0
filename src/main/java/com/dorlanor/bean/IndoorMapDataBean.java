/*
 * Carries one indoor map record as a plain serializable value with twelve fields, filled either
 * all at once by the full constructor or one at a time through setters. Nothing is validated,
 * defaulted or derived, so every getter returns exactly what was last stored.
 */
package com.dorlanor.bean;

import java.io.Serializable;

public class IndoorMapDataBean implements Serializable{
	/**
	 * A fixed serial version stops Java serialization from computing one from the class shape.
	 * Streams written before a field change still read back, with any added fields left at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;
	private int uid;
	private int mid;
	private String mapData;
	private String imageUrl;
	private int sumDistance;
	private String mapName;
	private String mapNameEn;
	private int type;
	private int hot;
	/**
	 * Held by reference: the constructor and setter keep the caller's array and the getter returns
	 * that same array, so changing its bytes elsewhere changes this bean too.
	 */
	private byte[] mapImg;
	private int drawerType;
	private int member;
	public IndoorMapDataBean() {
		super();
	}
	/**
	 * Arguments are stored in declaration order with no checks; several int parameters sit side by
	 * side, so a swapped pair still compiles.
	 */
	public IndoorMapDataBean(int uid, int mid, String mapData,
			String imageUrl, int sumDistance, String mapName,
			String mapNameEn, int type, int hot,byte[] mapImg,int drawerType, int member) {
		super();
		this.uid = uid;
		this.mid = mid;
		this.mapData = mapData;
		this.imageUrl = imageUrl;
		this.sumDistance = sumDistance;
		this.mapName = mapName;
		this.mapNameEn = mapNameEn;
		this.type = type;
		this.hot = hot;
		this.mapImg=mapImg;
		this.drawerType=drawerType;
		this.member = member;
	}
	
	public int getDrawerType() {
		return drawerType;
	}
	public void setDrawerType(int drawerType) {
		this.drawerType = drawerType;
	}
	public byte[] getMapImg() {
		return mapImg;
	}
	public void setMapImg(byte[] mapImg) {
		this.mapImg = mapImg;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getHot() {
		return hot;
	}
	public void setHot(int hot) {
		this.hot = hot;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getMid() {
		return mid;
	}
	public void setMid(int mid) {
		this.mid = mid;
	}
	public String getMapData() {
		return mapData;
	}
	public void setMapData(String mapData) {
		this.mapData = mapData;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public int getSumDistance() {
		return sumDistance;
	}
	public void setSumDistance(int sumDistance) {
		this.sumDistance = sumDistance;
	}
	public String getMapName() {
		return mapName;
	}
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}
	public String getMapNameEn() {
		return mapNameEn;
	}
	public void setMapNameEn(String mapNameEn) {
		this.mapNameEn = mapNameEn;
	}

	public int getMember() {
		return member;
	}

	public void setMember(int member) {
		this.member = member;
	}
}
