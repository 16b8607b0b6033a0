package com.lib.bluetooth.bean;

/**
 * One row of the treadmil table: the server's details of a machine model.
 */
public class ThreadmilModel {
	private String model;
	private String url;
	private String image;
	private String name;
	private String manufacturer;
	private String remark;
	private String params;

	public ThreadmilModel(String model, String url, String image, String name,
			String manufacturer, String remark, String params) {
		this.model = model;
		this.url = url;
		this.image = image;
		this.name = name;
		this.manufacturer = manufacturer;
		this.remark = remark;
		this.params = params;
	}

	public String getModel() {
		return model;
	}

	public String getUrl() {
		return url;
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

	public String getRemark() {
		return remark;
	}

	public String getParams() {
		return params;
	}
}
