/*
 * Immutable: every field is set once in the constructor and has only a getter.
 */
package com.jalmebex.api.fshttp.bean;

/**
 * A machine model's details as device.php getdetail returns them.
 */
public class DeviceModel {
	private String model;
	private String url;
	private String image;
	private String name;
	private String manufacturer;
	private String remark;

	/**
	 * Parameter order matters; FsDeviceManager passes the reply fields in this same order.
	 */
	public DeviceModel(String model, String url, String image, String name, String manufacturer, String remark) {
		this.model = model;
		this.url = url;
		this.image = image;
		this.name = name;
		this.manufacturer = manufacturer;
		this.remark = remark;
	}

	public String getModel() { return model; }
	public String getUrl() { return url; }
	public String getImage() { return image; }
	public String getName() { return name; }
	public String getManufacturer() { return manufacturer; }
	public String getRemark() { return remark; }
}
