package com.utils.locationcity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province (or a city at province level, such as 北京) with its cities.
 */
public class ProvinceModel {
	private String name;
	private String name_en;
	private List<CityModel> districtList = new ArrayList<CityModel>();

	public ProvinceModel(String name, String name_en) {
		this.name = name;
		this.name_en = name_en;
	}

	public String getName() { return name; }
	public String getName_en() { return name_en; }
	public List<CityModel> getDistrictList() { return districtList; }
}
