/*
 * Builds a country, province and city tree from SAX start-element events. Each element is attached
 * to the most recently started parent, so the file must list a province inside its country and a
 * city inside its province.
 */
package com.utils.locationcity;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads province_data.xml: country > province > city elements, each with the attributes id, name
 * (Chinese) and name_en.
 */
public class XmlParserHandler extends DefaultHandler {
	private List<CountryModel> dataList = new ArrayList<CountryModel>();
	private CountryModel country;
	private ProvinceModel province;
	private String countryId;
	private String provinceId;

	public List<CountryModel> getDataList() {
		return dataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("country")) {
			countryId = attributes.getValue("id");
			country = new CountryModel(attributes.getValue("name"), attributes.getValue("name_en"));
			dataList.add(country);
		} else if (qName.equals("province")) {
			provinceId = attributes.getValue("id");
			province = new ProvinceModel(attributes.getValue("name"), attributes.getValue("name_en"));
			country.getCityList().add(province);
		} else if (qName.equals("city")) {
			// Cities get the current country and province ids copied in, as CityModel stores ids
			// rather than links to its parents.
			province.getDistrictList().add(new CityModel(attributes.getValue("name"),
					attributes.getValue("name_en"), countryId, provinceId, attributes.getValue("id")));
		}
	}
}
