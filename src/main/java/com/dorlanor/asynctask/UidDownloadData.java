/*
 * Downloads one page of the map list (start, length, type) in the background and turns each entry
 * of result.match into an IndoorMapDataBean. onPostExecute hands the list to the Handler as
 * UID_DOWNLOAD_DATA, with the requested type in arg1. Because the message is sent from
 * onPostExecute, the caller gets one even when the login or network check fails or parsing stops.
 * In those cases the list is empty or holds only the entries parsed before the error. A cancelled
 * task sends nothing.
 */
package com.dorlanor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorlanor.bean.IndoorMapDataBean;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UidDownloadData extends AsyncTask<String, String, String>{

	
	private Handler handler;
	
	private NetConnect mConnect;
	
	private Context context;
	
	/**
	 * Filled on the worker thread and read only in onPostExecute, which AsyncTask runs after
	 * doInBackground has returned.
	 */
	List<IndoorMapDataBean> mapDataBeans;
	

	/**
	 * Map type codes for the type argument; their values are 0, 1, 2, 3 and 5.
	 */
	public static int MAPTYPE_Technogym=1;//Technogym地图
	
	public static int MAPTYPE_Stationarybikes=2;//单车地图
	
	public static int MAPTYPE_Rowing=3;//划船机地图
	
	public static int MAPTYPE_Treadmill=0;//跑步机地图
	
	public static int MAPTYPE_Walk_Treadmill=5;//行走跑步机地图
	
	/**
	 * Defaults to 0, the treadmill code. It stays 0 when the task returns before the type is
	 * parsed, so such an empty result is reported with type 0.
	 */
	private int mapType=0;
	
	
	public UidDownloadData(Context cotext,Handler handler,NetConnect mConnect)
	{
		this.handler=handler;
		this.mConnect=mConnect;
		this.mapDataBeans=new ArrayList<IndoorMapDataBean>();
		this.context=cotext;
		
	}
	
	
	@Override
	protected void onPostExecute(String string) {
	
		// Runs on the main thread after every run that was not cancelled, including the early null
		// returns.
		Message message=new Message();
		
		message.what=MapOnlineDownLoadData.UID_DOWNLOAD_DATA;
		
		message.obj=mapDataBeans;
		
		message.arg1=mapType;
		
		handler.sendMessage(message);
		
		super.onPostExecute(string);
	}
	
	
	@Override
	protected String doInBackground(String... strings) {
		
		
		if(!Utility.isLogin)
		 {
			return null;
		 }
		
		if(!mConnect.isNetOpen()||!mConnect.isNetAvailable())
		{
			return null;
		}
		
		String msgString=null;
		
		HashMap<String, String> map=new HashMap<String, String>();
		
		map.put("start", strings[0]);
		map.put("length", strings[1]);
		map.put("type", strings[2]);
		
		// A non-empty type string is parsed; for example "3" sets mapType to 3.
		if (!strings[2].equals("")&&strings[2]!=null) {
			mapType=Integer.valueOf(strings[2]);
		}
		
		msgString=mConnect.sendHttp2(Utility.map_data_url, map);
		
	
		if (msgString!=null) {
			try {
				JSONObject obJsonObject=new JSONObject(msgString);
				
				
				JSONArray jsonArray=obJsonObject.getJSONObject("result").getJSONArray("match");
				
				int uid=0;
				for (int j = 0; j < jsonArray.length(); j++) {
					
					// uid is read again for each entry, so every bean carries the user id
					// currently stored.
					uid=Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid());
					//取出JSONObject对象取出每一条信息
	               JSONObject jsonObject=jsonArray.getJSONObject(j);
	                   
	                   int mid=0;
	                  
	                   if(jsonObject.has("mid"))
	                	   mid=jsonObject.getInt("mid");
	                   
	                   String name_CN="";
	                   if (jsonObject.has("name_cn")) {
	                	   name_CN=jsonObject.getString("name_cn");
					}
	                   
	                   String name_EN="";
	                   if (jsonObject.has("name_en")) {
	                	   name_EN=jsonObject.getString("name_en");
					}
	               
	                   String image="";
	                   if (jsonObject.has("image")) {
						image=jsonObject.getString("image");
					}
	                  
	                   
	                   int mtype=0;
	                   
	                   if (jsonObject.has("mtype")) {
	                	   mtype=jsonObject.getInt("mtype");
					}
	                  
	                   
	                   int value=0;
	                   
	                   if (jsonObject.has("value")) {
	                	   value=jsonObject.getInt("value");
					}
	                  
	                   int type=0;
	                  
	                   if (jsonObject.has("type")) {
	                	   type=jsonObject.getInt("type");
	                   }
	               
	                   
	                   int hotId=0;
	                
	                   if (jsonObject.has("hot")) {
	                	   hotId=jsonObject.getInt("hot");
	                   }
	                   
	                   
	                   int bemember=0;
	                
	                   if (jsonObject.has("member")) {
	                	   bemember=jsonObject.getInt("member");
	                   }
	                  
	                   // List beans get an empty data string; MidDownloadData fills data when one
	                   // map is fetched.
	                   IndoorMapDataBean mapDataBean=new IndoorMapDataBean(uid, mid, "", Utility.map_image_url+image, value, name_CN, name_EN, type, hotId, null, mtype, bemember);
	                   
	                   mapDataBeans.add(mapDataBean);
	                   
				}
			
			} catch (JSONException e) {
				// Entries added before the error stay in the list and are still delivered by
				// onPostExecute.
				Log.i("MapOnline", "地图数据错误："+e);
				e.printStackTrace();
			}
			
		}
		
		return null;
		
	}

}
