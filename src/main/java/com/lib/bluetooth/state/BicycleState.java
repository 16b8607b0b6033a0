package com.lib.bluetooth.state;

/**
 * Bikes, ellipticals, rowers and steppers (types 1 to 4) use the shared bytes as they are.
 */
public class BicycleState extends State {
}
