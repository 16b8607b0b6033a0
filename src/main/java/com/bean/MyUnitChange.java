package com.bean;

/**
 * The data type shown in each of the five value slots of the run screen.
 */
public class MyUnitChange {
	public int one;
	public int two;
	public int three;
	public int four;
	public int five;

	public void setOne(int one) { this.one = one; }
	public void setTwo(int two) { this.two = two; }
	public void setThree(int three) { this.three = three; }
	public void setFour(int four) { this.four = four; }
	public void setFive(int five) { this.five = five; }
}
