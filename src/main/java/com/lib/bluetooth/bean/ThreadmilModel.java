package com.lib.bluetooth.bean;

/**
 * One row of the treadmil table: the server's details of a machine model.
 */
public class ThreadmilModel {
	private String image;
	private String name;
	private String manufacturer;

	public ThreadmilModel(String image, String name, String manufacturer) {
		this.image = image;
		this.name = name;
		this.manufacturer = manufacturer;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public String getManufacturer() {
		return manufacturer;
	}
}
