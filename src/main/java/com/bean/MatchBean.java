package com.bean;

import java.io.Serializable;

/**
 * A competition: handed to IndoorMainActivity as the "matchBean" extra. type 2 is a distance
 * match whose target (value) is sent to the machine.
 */
public class MatchBean implements Serializable {
	protected int mid;
	protected String name;
	protected long starttime;// 秒
	protected long endtime;// 秒
	protected int state;
	protected int type;
	protected String image;
	protected int member;
	protected int value;
	protected int bool;

	public int getMid() { return mid; }
	public int getType() { return type; }
	public int getValue() { return value; }
}
