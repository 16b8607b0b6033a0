/*
 * Loads a three-level place tree from the province_data.xml asset with a SAX handler, then
 * flattens it into public arrays and maps keyed by display name, and answers reverse lookups from
 * a code back to readable names. The saved language preference, or the device locale when that
 * preference is default, decides whether getName() or getName_en() supplies every name and map
 * key. initProvinceDatas must run first: it stores the parsed tree in provinceList, which
 * getCityInfo and getCountryInfo both walk, and before it both return null. Within this class the
 * public fields are written only by initProvinceDatas.
 */
package com.utils.locationcity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LocationUtils {
	
	/**
	 * 所有省
	 */
	public String[] mProvinceDatas;
	/**
	 * key - 省 value - 市s
	 */
	public Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区s
	 */
	public Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	
	/**
	 * key - 区 values - 邮编
	 */
	public Map<String, CityModel> mZipcodeDatasMap = new HashMap<String, CityModel>();
	
	/**
	 * 当前省的名称
	 */
	public String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	public String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	public String mCurrentDistrictName ="";
	
	/**
	 * 当前区的邮政编码
	 */
	public String mCurrentZipCode ="";
	
	/**
	 * Parsed tree: top-level entries, each with getCityList() of ProvinceModel, each of those with
	 * getDistrictList() of CityModel; stays null if the asset cannot be opened or parsed.
	 */
	private List<CountryModel> provinceList;
	
	/**
	 * Used for the asset manager and, in getCountryInfo, to reopen the preferences.
	 */
	private Context context;
	
	/**
	 * Saved language choice; the branches below recognise zh, default, en and zh_rTW, and default
	 * means follow the device locale.
	 */
	private String language;
	
	private SharedPreferences sharedPreferences=null;
	
	private Locale locale;
	
	/**
	 * Bare language code from the default Locale, consulted only when language is default.
	 */
	private String locale_language;

	/**
	 * Takes one snapshot of the preference and locale; initProvinceDatas and getCityInfo use these
	 * values, while getCountryInfo reads them again on each call.
	 */
	public LocationUtils(Context context){
		this.context = context;
		sharedPreferences = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE); 
		// Preferences file language_setting, key language; when the key is absent the value is
		// default, which defers to the device locale.
		language = sharedPreferences.getString("language", "default"); 
		locale = Locale.getDefault();
		locale_language = locale.getLanguage();
	}
	/**
	 * 解析省市区的XML数据
	 */

	public void initProvinceDatas()
	{
		// Cleared first so that a failed open or parse leaves both lookup methods returning null
		// instead of answering from an earlier load.
		provinceList = null;
		AssetManager asset = context.getAssets();
		try {
			// Any failure from here on, including a missing asset or malformed XML, goes to the
			// Throwable handler at the end, which only prints the stack trace.
			InputStream input = asset.open("province_data.xml");
			// 创建一个解析xml的工厂对象
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析xml
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			//将xml数据配置给handler
			parser.parse(input, handler);			
			//数据输入完毕，关闭流
			input.close();
			// 获取解析出来的数据
			provinceList = handler.getDataList();
			
			// Exactly one of these four branches runs per call; any other language value leaves
			// every array and map untouched. The maps are never cleared, so a second call adds to
			// or overwrites entries from the first.
			if(language.equals("zh")){

				
				if (provinceList!= null && !provinceList.isEmpty()) {
					// The current selection defaults to the first district of the first city of
					// the first top-level entry, and mCurrentZipCode takes that district's
					// getCity() value, the same value the lookup methods compare with a zip code.
					mCurrentProviceName = provinceList.get(0).getName();
					List<ProvinceModel> cityList = provinceList.get(0).getCityList();
					
					if (cityList != null && !cityList.isEmpty()) {
						mCurrentCityName = cityList.get(0).getName();
						List<CityModel> countyList = cityList.get(0).getDistrictList();
						// If that first city has no districts, get(0) throws and the catch ends
						// the whole build before any array or map is filled.
						mCurrentDistrictName = countyList.get(0).getName();
						mCurrentZipCode = countyList.get(0).getCity();
					}
				}
				
				// mProvinceDatas keeps the XML order, so index i matches provinceList.get(i); an
				// empty list gives a zero-length array.
				mProvinceDatas = new String[provinceList.size()];		
				for (int i=0; i< provinceList.size(); i++) {
					// 遍历所有省的数据
					mProvinceDatas[i] = provinceList.get(i).getName();
					List<ProvinceModel> cityList = provinceList.get(i).getCityList();
					String[] cityNames = new String[cityList.size()];
					for (int j=0; j< cityList.size(); j++) {
						// 遍历省下面的所有市的数据
						cityNames[j] = cityList.get(j).getName();
						// Example: a city C with districts A and B stores {A, B} under key C in
						// mDistrictDatasMap, and C goes into cityNames at index j, which after
						// this loop is stored under the province's name.
						List<CityModel> districtList = cityList.get(j).getDistrictList();
						String[] districtNames = new String[districtList.size()];
						CityModel[] distrinctArray = new CityModel[districtList.size()];
						for (int k=0; k<districtList.size(); k++) {
							// 遍历市下面所有区/县的数据

							CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
							// Keyed by the Chinese district name and holding the parsed element
							// itself rather than districtModel; a district name repeated under
							// another city replaces the earlier entry.
							mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k));
							Log.i("iiiiid--zh--11",districtList.get(k).getName());
							distrinctArray[k] = districtModel;
							districtNames[k] = districtModel.getName();
							Log.i("iiiiid--zh--22",districtModel.getName());
						}
						// 市-区/县的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(cityNames[j], districtNames);
					}
					// 省-市的数据，保存到mCitisDatasMap
					mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
				}
			
				
			}else if(language.equals("default")){
				// locale_language is a bare code such as zh, so a Chinese device takes this branch
				// and gets Chinese names for every array entry and key.
				if(locale_language.endsWith("zh")){
					if (provinceList!= null && !provinceList.isEmpty()) {
						mCurrentProviceName = provinceList.get(0).getName();
						List<ProvinceModel> cityList = provinceList.get(0).getCityList();
						
						if (cityList != null && !cityList.isEmpty()) {
							mCurrentCityName = cityList.get(0).getName();
							List<CityModel> countyList = cityList.get(0).getDistrictList();
							mCurrentDistrictName = countyList.get(0).getName();
							mCurrentZipCode = countyList.get(0).getCity();
						}
					}
					
					// Same flattening as the zh branch: getName() for array entries, city keys,
					// province keys and zip-map keys.
					mProvinceDatas = new String[provinceList.size()];		
					for (int i=0; i< provinceList.size(); i++) {
						// 遍历所有省的数据
						mProvinceDatas[i] = provinceList.get(i).getName();
						List<ProvinceModel> cityList = provinceList.get(i).getCityList();
						String[] cityNames = new String[cityList.size()];
						for (int j=0; j< cityList.size(); j++) {
							// 遍历省下面的所有市的数据
							cityNames[j] = cityList.get(j).getName();
							List<CityModel> districtList = cityList.get(j).getDistrictList();
							String[] districtNames = new String[districtList.size()];
							CityModel[] distrinctArray = new CityModel[districtList.size()];
							for (int k=0; k<districtList.size(); k++) {
								// 遍历市下面所有区/县的数据

								CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
								// As in the zh branch, later districts with the same Chinese name
								// overwrite earlier ones in the zip map.
								mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k));
								distrinctArray[k] = districtModel;
								districtNames[k] = districtModel.getName();
							}
							// 市-区/县的数据，保存到mDistrictDatasMap
							mDistrictDatasMap.put(cityNames[j], districtNames);
						}
						// 省-市的数据，保存到mCitisDatasMap
						mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
					}
					
				}else if(locale_language.endsWith("zh_rTW")){
					if (provinceList!= null && !provinceList.isEmpty()) {
						mCurrentProviceName = provinceList.get(0).getName();
						List<ProvinceModel> cityList = provinceList.get(0).getCityList();
						
						if (cityList != null && !cityList.isEmpty()) {
							mCurrentCityName = cityList.get(0).getName();
							List<CityModel> countyList = cityList.get(0).getDistrictList();
							mCurrentDistrictName = countyList.get(0).getName();
							mCurrentZipCode = countyList.get(0).getCity();
						}
					}
					
					mProvinceDatas = new String[provinceList.size()];		
					for (int i=0; i< provinceList.size(); i++) {
						// 遍历所有省的数据
						mProvinceDatas[i] = provinceList.get(i).getName();
						List<ProvinceModel> cityList = provinceList.get(i).getCityList();
						String[] cityNames = new String[cityList.size()];
						for (int j=0; j< cityList.size(); j++) {
							// 遍历省下面的所有市的数据
							cityNames[j] = cityList.get(j).getName();
							List<CityModel> districtList = cityList.get(j).getDistrictList();
							String[] districtNames = new String[districtList.size()];
							CityModel[] distrinctArray = new CityModel[districtList.size()];
							for (int k=0; k<districtList.size(); k++) {
								// 遍历市下面所有区/县的数据

								CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
								mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k));
								distrinctArray[k] = districtModel;
								districtNames[k] = districtModel.getName();
							}
							// 市-区/县的数据，保存到mDistrictDatasMap
							mDistrictDatasMap.put(cityNames[j], districtNames);
						}
						// 省-市的数据，保存到mCitisDatasMap
						mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
					}
					
					
				}
				else{
					// Fallback for any other device language: every name and key uses
					// getName_en(), so callers must look up these maps with English names.
					if (provinceList!= null && !provinceList.isEmpty()) {
						mCurrentProviceName = provinceList.get(0).getName_en();
						List<ProvinceModel> cityList = provinceList.get(0).getCityList();
						
						if (cityList != null && !cityList.isEmpty()) {
							mCurrentCityName = cityList.get(0).getName_en();
							List<CityModel> countyList = cityList.get(0).getDistrictList();
							mCurrentDistrictName = countyList.get(0).getName_en();
							// The zip code comes from getCity() whatever the language.
							mCurrentZipCode = countyList.get(0).getCity();
						}
					}
					
					mProvinceDatas = new String[provinceList.size()];		
					for (int i=0; i< provinceList.size(); i++) {
						// 遍历所有省的数据
						mProvinceDatas[i] = provinceList.get(i).getName_en();
						List<ProvinceModel> cityList = provinceList.get(i).getCityList();
						String[] cityNames = new String[cityList.size()];
						for (int j=0; j< cityList.size(); j++) {
							// 遍历省下面的所有市的数据
							cityNames[j] = cityList.get(j).getName_en();
							List<CityModel> districtList = cityList.get(j).getDistrictList();
							String[] districtNames = new String[districtList.size()];
							CityModel[] distrinctArray = new CityModel[districtList.size()];
							for (int k=0; k<districtList.size(); k++) {
								// 遍历市下面所有区/县的数据

								CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
								// Keyed by the English district name here, unlike the Chinese
								// branches; the stored value is still the parsed element.
								mZipcodeDatasMap.put(districtList.get(k).getName_en(), districtList.get(k));
								distrinctArray[k] = districtModel;
								districtNames[k] = districtModel.getName_en();
							}
							// 市-区/县的数据，保存到mDistrictDatasMap
							mDistrictDatasMap.put(cityNames[j], districtNames);
						}
						// 省-市的数据，保存到mCitisDatasMap
						mCitisDatasMap.put(provinceList.get(i).getName_en(), cityNames);
						
					}
				}

				
			}else if(language.equals("en")){
				// Explicit English choice: builds the same arrays and maps as the default branch
				// on a non-Chinese device, plus debug logging at each level.
				if (provinceList!= null && !provinceList.isEmpty()) {
					mCurrentProviceName = provinceList.get(0).getName_en();
					Log.i("iiiiimCurrentProviceName",mCurrentProviceName);
					List<ProvinceModel> cityList = provinceList.get(0).getCityList();
					
					if (cityList != null && !cityList.isEmpty()) {
						mCurrentCityName = cityList.get(0).getName_en();
						Log.i("iiiiimCurrentCityName",mCurrentCityName);
						List<CityModel> countyList = cityList.get(0).getDistrictList();
						mCurrentDistrictName = countyList.get(0).getName_en();
						mCurrentZipCode = countyList.get(0).getCity();
					}
				}
				
				mProvinceDatas = new String[provinceList.size()];
				for (int i=0; i< provinceList.size(); i++) {
					// 遍历所有省的数据
					mProvinceDatas[i] = provinceList.get(i).getName_en();
					Log.i("iiiiii--国家",mProvinceDatas[i]);
					List<ProvinceModel> cityList = provinceList.get(i).getCityList();
					String[] cityNames = new String[cityList.size()];
					
					
					for (int j=0; j< cityList.size(); j++) {
						// 遍历省下面的所有市的数据
						cityNames[j] = cityList.get(j).getName_en();
						Log.i("iiiii--省22",cityList.get(j).getName_en());
						List<CityModel> districtList = cityList.get(j).getDistrictList();
						String[] districtNames = new String[districtList.size()];
						CityModel[] distrinctArray = new CityModel[districtList.size()];
						
						for (int k=0; k<districtList.size(); k++) {
							// 遍历市下面所有区/县的数据

							CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
							// English district names key the zip map here, so a lookup by Chinese
							// name finds nothing after this branch runs.
							mZipcodeDatasMap.put(districtList.get(k).getName_en(), districtList.get(k));
							distrinctArray[k] = districtModel;
							districtNames[k] = districtModel.getName_en();
							Log.i("iiiiid--en--22",districtModel.getName_en());
							
						}
						// 市-区/县的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(cityNames[j], districtNames);
						Log.i("iiiii--市11",cityNames[j]);
						// The first district is logged only when the city has one.
						if (districtNames.length > 0) {
							Log.i("iiiii--市22",districtNames[0]);
						}
					}
					// 省-市的数据，保存到mCitisDatasMap
					mCitisDatasMap.put(provinceList.get(i).getName_en(), cityNames);
					Log.i("iiiii--省11",provinceList.get(i).getName_en());
					
				}
				
			}
			else if(language.equals("zh_rTW")){

				
				// The zh_rTW choice builds exactly what the zh branch builds, from getName(),
				// including the same debug logging.
				if (provinceList!= null && !provinceList.isEmpty()) {
					mCurrentProviceName = provinceList.get(0).getName();
					List<ProvinceModel> cityList = provinceList.get(0).getCityList();
					
					if (cityList != null && !cityList.isEmpty()) {
						mCurrentCityName = cityList.get(0).getName();
						List<CityModel> countyList = cityList.get(0).getDistrictList();
						mCurrentDistrictName = countyList.get(0).getName();
						mCurrentZipCode = countyList.get(0).getCity();
					}
				}
				
				mProvinceDatas = new String[provinceList.size()];		
				for (int i=0; i< provinceList.size(); i++) {
					// 遍历所有省的数据
					mProvinceDatas[i] = provinceList.get(i).getName();
					List<ProvinceModel> cityList = provinceList.get(i).getCityList();
					String[] cityNames = new String[cityList.size()];
					for (int j=0; j< cityList.size(); j++) {
						// 遍历省下面的所有市的数据
						cityNames[j] = cityList.get(j).getName();
						List<CityModel> districtList = cityList.get(j).getDistrictList();
						String[] districtNames = new String[districtList.size()];
						CityModel[] distrinctArray = new CityModel[districtList.size()];
						for (int k=0; k<districtList.size(); k++) {
							// 遍历市下面所有区/县的数据

							CityModel districtModel = new CityModel(districtList.get(k).getName(),districtList.get(k).getName_en(),districtList.get(k).getCountry(),districtList.get(k).getProvince(),districtList.get(k).getCity());
							mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k));
							Log.i("iiiiid--zh--11",districtList.get(k).getName());
							distrinctArray[k] = districtModel;
							districtNames[k] = districtModel.getName();
							Log.i("iiiiid--zh--22",districtModel.getName());
						}
						// 市-区/县的数据，保存到mDistrictDatasMap
						mDistrictDatasMap.put(cityNames[j], districtNames);
					}
					// 省-市的数据，保存到mCitisDatasMap
					mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
				}
			
				
			}

		} catch (Throwable e) {
			// Only prints; the method returns normally, and whatever was filled before the
			// exception stays in the fields.
			e.printStackTrace();
		}

	}
	 /**
      * 根据邮编,查询省,市,区信息
      * @return 返回城市名和区名
      */
     public String getCityInfo(String zipCode) {
         // Walks every district in XML order and answers from the first whose getCity() equals
         // zipCode, so a code shared by several districts resolves to the earliest. Returns null
         // when nothing matches, when provinceList was never loaded, or when language is none of
         // the tested values.
         String cityName = null;
         
         if (provinceList != null && !provinceList.isEmpty())
         {
         	for (int i=0; i<provinceList.size(); i++) {
         		List<ProvinceModel> cityList = provinceList.get(i).getCityList();
         		//遍历所有城市
         		for (int j = 0; j < cityList.size(); j++) {
         			List<CityModel> districtList = provinceList.get(i).getCityList().get(j).getDistrictList();
         			//遍历所有区
 					for (int k = 0; k < districtList.size(); k++) {
 						// equals is called on the district's value, so a null zipCode never
 						// matches and the method falls through to return null.
 						if(districtList.get(k).getCity().equals(zipCode)){
 							// language here is the constructor's snapshot unless getCountryInfo
 							// has refreshed it since.
 							if(language.equals("zh")){
 								// For these six Chinese city names the district is left out; the
 								// English branches test their own list of six getName_en() values.
 								if(cityList.get(j).getName().equals("北京")||cityList.get(j).getName().equals("上海")||cityList.get(j).getName().equals("天津")||cityList.get(j).getName().equals("重庆")||cityList.get(j).getName().equals("香港")||cityList.get(j).getName().equals("澳门")){
 									return cityList.get(j).getName();
 								}
 								else{
 								// Example: city C with district D returns "C D", joined by one
 								// space.
 								return cityList.get(j).getName()+" "+districtList.get(k).getName();
 								}
 							}
 							else if(language.equals("default")){
 								// A zh device language uses Chinese names; every other device
 								// language ends in the English-name branch below.
 								if(locale_language.endsWith("zh")){
 									if(cityList.get(j).getName().equals("北京")||cityList.get(j).getName().equals("上海")||cityList.get(j).getName().equals("天津")||cityList.get(j).getName().equals("重庆")||cityList.get(j).getName().equals("香港")||cityList.get(j).getName().equals("澳门")){
 	 									return cityList.get(j).getName();
 	 								}
 									else{
 	 								return cityList.get(j).getName()+" "+districtList.get(k).getName();
 	 								}
 								}												
 								else if(language.equals("zh_rTW")){
 									if(cityList.get(j).getName().equals("北京")||cityList.get(j).getName().equals("上海")||cityList.get(j).getName().equals("天津")||cityList.get(j).getName().equals("重庆")||cityList.get(j).getName().equals("香港")||cityList.get(j).getName().equals("澳门")){
 	 									return cityList.get(j).getName();
 	 								}
 									else{
 	 								return cityList.get(j).getName()+" "+districtList.get(k).getName();
 	 								}
 								}
 								else{
 									// equals is case-sensitive, so these strings must match the
 									// XML's English names exactly for the district to be dropped.
 									if(cityList.get(j).getName_en().equals("Beijing")||cityList.get(j).getName_en().equals("Shanghai")||cityList.get(j).getName_en().equals("Tianjin")||cityList.get(j).getName_en().equals("Chongqing")||cityList.get(j).getName_en().equals("Hong Kong")||cityList.get(j).getName_en().equals("Macao")){
 	 									return cityList.get(j).getName_en();
 	 								}
 									else{
 	 								// Example: city C and district D give "C D" built from
 	 								// getName_en() values.
 	 								return cityList.get(j).getName_en()+" "+districtList.get(k).getName_en();
 	 								}
 								}
 							}
 							else if(language.equals("en")){
 									if(cityList.get(j).getName_en().equals("Beijing")||cityList.get(j).getName_en().equals("Shanghai")||cityList.get(j).getName_en().equals("Tianjin")||cityList.get(j).getName_en().equals("Chongqing")||cityList.get(j).getName_en().equals("Hong Kong")||cityList.get(j).getName_en().equals("Macao")){
 	 									return cityList.get(j).getName_en();
 	 								}
 									else{
 	 								// Same output as the default branch on a non-Chinese device.
 	 								return cityList.get(j).getName_en()+" "+districtList.get(k).getName_en();
 	 								}
 								
 							}
 							else if(language.equals("zh_rTW")){
 								if(cityList.get(j).getName().equals("北京")||cityList.get(j).getName().equals("上海")||cityList.get(j).getName().equals("天津")||cityList.get(j).getName().equals("重庆")||cityList.get(j).getName().equals("香港")||cityList.get(j).getName().equals("澳门")){									
 									return cityList.get(j).getName();
 								}
 								else{
 									return cityList.get(j).getName()+" "+districtList.get(k).getName();
 								}
 							}
 							
 							
 						}
 					}
         		}
         		
         		
         	}
         	
         }
         
         
     	// Still null here: no district matched, the tree was never loaded, or the language value
     	// matched no branch.
     	return cityName;

     }
     
     
     public String getCountryInfo(String zipCode) {
             // Same search as getCityInfo but returns the full path joined by hyphens: top-level
             // P, city C, district D give "P-C-D", or "P-C" when the district's name equals the
             // city's. Returns null under the same conditions as getCityInfo.
             String countryName = null;
            
             // Overwrites the shared fields, so later getCityInfo calls also see the new language;
             // the arrays and maps built by initProvinceDatas keep the names of the language in
             // force when they were built.
             sharedPreferences = context.getSharedPreferences("language_setting", Context.MODE_PRIVATE); 
     	     language = sharedPreferences.getString("language", "default"); 
     	     locale = Locale.getDefault();
     	     locale_language = locale.getLanguage();
            
            if (provinceList != null && !provinceList.isEmpty())
            {
            	for (int i=0; i<provinceList.size(); i++) {
            		List<ProvinceModel> cityList = provinceList.get(i).getCityList();
            		//遍历所有城市
            		for (int j = 0; j < cityList.size(); j++) {
            			List<CityModel> districtList = provinceList.get(i).getCityList().get(j).getDistrictList();
            			//遍历所有区
    					for (int k = 0; k < districtList.size(); k++) {
    						// The first district in XML order whose getCity() matches decides the
    						// answer; a null zipCode never matches.
    						if(districtList.get(k).getCity().equals(zipCode)){
    							if(language.equals("zh")){
    								// Example: top-level P, city C and a district also named C
    								// return "P-C" rather than "P-C-C".
    								if(cityList.get(j).getName().equals(districtList.get(k).getName())){
        								return provinceList.get(i).getName()+"-"+cityList.get(j).getName();
        							}
        							else{
        								return provinceList.get(i).getName()+"-"+cityList.get(j).getName()+"-"+districtList.get(k).getName();
        							}
    								
    							}
    							else if(language.equals("default")){
    								// A zh device language selects Chinese names;
    								// Locale.getLanguage() gives a bare code, so any other device
    								// language reaches the English branch below.
    								if(locale_language.endsWith("zh")){
    									if(cityList.get(j).getName().equals(districtList.get(k).getName())){
            								return provinceList.get(i).getName()+"-"+cityList.get(j).getName();
            							}
            							else{
            								return provinceList.get(i).getName()+"-"+cityList.get(j).getName()+"-"+districtList.get(k).getName();
            							}
        								
        							}												
    								else if(locale_language.endsWith("zh_rTW")){
    									if(cityList.get(j).getName().equals(districtList.get(k).getName())){
            								return provinceList.get(i).getName()+"-"+cityList.get(j).getName();
            							}
            							else{
            								return provinceList.get(i).getName()+"-"+cityList.get(j).getName()+"-"+districtList.get(k).getName();
            							}
    								}
    								else{
    									// As in the English branch, the district is dropped when
    									// it repeats the city name.
    									if(cityList.get(j).getName_en().equals(districtList.get(k).getName_en())){
            								// Uses the English names, so P, C and a district C
            								// yield "P-C" from getName_en() values.
            								return provinceList.get(i).getName_en()+"-"+ cityList.get(j).getName_en() ;
            							}
            							else{
            								return provinceList.get(i).getName_en()+"-"+ cityList.get(j).getName_en()+"-" + districtList.get(k).getName_en() ;
            							}
    								}
    							}
    							else if(language.equals("en")){
    	        					// Same output as the default branch on a non-Chinese device.
    	        					if(cityList.get(j).getName_en().equals(districtList.get(k).getName_en())){
        								return provinceList.get(i).getName_en()+"-"+ cityList.get(j).getName_en() ;
        							}
        							else{
        								return provinceList.get(i).getName_en()+"-"+ cityList.get(j).getName_en()+"-" + districtList.get(k).getName_en() ;
        							}
    								
    							}
    							else if(language.equals("zh_rTW")){
    								// Identical output to the zh branch.
    								if(cityList.get(j).getName().equals(districtList.get(k).getName())){
        								return provinceList.get(i).getName()+"-"+cityList.get(j).getName();
        							}
        							else{
        								return provinceList.get(i).getName()+"-"+cityList.get(j).getName()+"-"+districtList.get(k).getName();
        							}
    							}

    						}
    					}
            		}	
            	}
            	
            }
            
         
         // Still null here: no matching district, an unloaded tree, or a language value outside
         // the tested four.
         return countryName;

      }   
     

}
