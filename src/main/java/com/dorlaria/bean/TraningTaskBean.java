/*
 * Holds one plan day as plain strings that are set and read through accessors; because it is
 * Serializable, it can be passed whole as a Serializable extra or saved state.
 */
package com.dorlaria.bean;

import java.io.Serializable;

/**
 * One day of a plan: T the date (yyyy-MM-dd), V comma-separated speeds, P comma-separated inclines, Time in minutes.
 */
public class TraningTaskBean implements Serializable {
	/**
	 * No field has a default, so any field that is never set stays null.
	 */
	private String uid;
	private String id;
	private String name;
	private String state;
	private String v;
	private String p;
	private String time;
	private String signature;
	private String t;

	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getState() { return state; }
	public void setState(String state) { this.state = state; }
	public String getV() { return v; }
	public void setV(String v) { this.v = v; }
	public String getP() { return p; }
	public void setP(String p) { this.p = p; }
	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getSignature() { return signature; }
	public void setSignature(String signature) { this.signature = signature; }
	public String getT() { return t; }
	public void setT(String t) { this.t = t; }

	@Override
	public String toString() {
		// String concatenation turns an unset field into the text null, so a partly filled bean
		// still prints.
		return "TraningTaskBean[uid=" + uid + ",id=" + id + ",name=" + name + ",state=" + state + ",v=" + v + ",p=" + p + ",time=" + time + ",signature=" + signature + ",t=" + t + "]";
	}
}
