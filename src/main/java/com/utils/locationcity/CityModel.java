package com.utils.locationcity;

/**
 * A city of province_data.xml with the ids of its country and province; getCity() is the id
 * that the server stores as a user's city.
 */
public class CityModel {
	private String name;
	private String name_en;
	private String country;
	private String province;
	private String city;

	public CityModel(String name, String name_en, String country, String province, String city) {
		this.name = name;
		this.name_en = name_en;
		this.country = country;
		this.province = province;
		this.city = city;
	}

	public String getName() { return name; }
	public String getName_en() { return name_en; }
	public String getCountry() { return country; }
	public String getProvince() { return province; }
	public String getCity() { return city; }
}
