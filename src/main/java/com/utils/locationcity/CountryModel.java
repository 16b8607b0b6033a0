/*
 * Holds one country's two display names and a mutable list of its provinces, which the XML handler
 * fills in place through getCityList() while reading.
 */
package com.utils.locationcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A country with its provinces.
 */
public class CountryModel {
	private String name;
	private String name_en;
	private List<ProvinceModel> cityList = new ArrayList<ProvinceModel>();

	public CountryModel(String name, String name_en) {
		this.name = name;
		this.name_en = name_en;
	}

	public String getName() { return name; }
	public String getName_en() { return name_en; }
	public List<ProvinceModel> getCityList() { return cityList; }
}
