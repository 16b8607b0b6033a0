package com.lib.bluetooth.state;

/**
 * Command and reply bytes of the machine protocol. Frames are 02 SYS sub payload... XOR 03; the
 * SYS byte picks the group and the second byte the item within it.
 */
public class State {
	public byte SYS_INFO = 0x50;
	public byte SYS_STATUS = 0x51;
	public byte SYS_DATA = 0x52;
	public byte SYS_CONTROL = 0x53;

	public byte INFO_MODEL = 0x00;
	public byte INFO_TOTAL = 0x01;
	public byte INFO_INCLINE = 0x02;
	public byte INFO_DATE = 0x03;

	public byte STATUS_NORMAL = 0x00;
	public byte STATUS_END = 0x01;
	public byte STATUS_START = 0x02;
	public byte STATUS_RUNNING = 0x03;
	public byte STATUS_STOP = 0x04;
	public byte STATUS_ERROR = 0x05;
	public byte STATUS_SAFETY = 0x06;
	public byte STATUS_STUDY = 0x07;

	public byte CONTROL_USER = 0x00;
	public byte CONTROL_START = 0x01;
	public byte CONTROL_STOP = 0x02;
	public byte CONTROL_PARAM = 0x03;// 速度坡度 / 阻力坡度
	public byte CONTROL_PAUSE = 0x04;
	public byte CONTROL_CONTINUE = 0x05;
	public byte CONTROL_DISTANCE = 0x06;// 目标距离启动
	public byte CONTROL_PROGRAM = 0x07;// 程序段

	public byte DATA_INFO = 0x00;
	public byte DATA_SPORT = 0x01;
	public byte DATA_CACHECACHE = 0x02;
}
