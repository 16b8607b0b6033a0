package com.lib.bluetooth.state;

/**
 * Treadmills (types 0 and 5): the shared bytes plus the pause status.
 */
public class TreadmillState extends State {
	public byte STATUS_PAUSE = 0x0A;
}
