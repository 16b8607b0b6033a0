/*
 * Downloads the point data of one map, in the background, and sends it to the Handler as
 * MAPID_DOWNLOAD_SPORTDATA with its line breaks removed. Only the data of the first entry in
 * result.points is used. A message is sent only when the reply's message field equals the success
 * text checked below.
 */
package com.dorlanor.asynctask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.utils.NetConnect;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidDownloadSportData extends AsyncTask<String, String, String>{

	
	 private Handler handler;
	 private NetConnect mConnect;
	 public MidDownloadSportData(Handler handler,NetConnect mConnect)
	 {
	 	this.handler=handler;
	 	this.mConnect=mConnect;
	 }
	 
	 
	 @Override
	    protected String doInBackground(String... params) {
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
			
			// Only params[0] goes to the server; params[1], the row position, just comes back in
			// arg1.
			map.put("mid", params[0]);
			
			msgString=mConnect.sendHttp2(Utility.map_point_url, map);
			
			if (msgString!=null) {
				try {
						JSONObject object=new JSONObject(msgString);
						if(object.getString("message").equals("成功"))
						{
							JSONArray array=object.getJSONObject("result").getJSONArray("points");
							
							String date=array.getJSONObject(0).getString("data");
							
							// Removes CR and LF so the data becomes one line; for example "a\r\nb"
							// becomes "ab".
							date=date.replace("\r", "").replace("\n", "");
							
							Message message=new Message();
							
							message.obj=date;
							message.arg1=Integer.valueOf(params[1]);
							message.what=MapOnlineDownLoadData.MAPID_DOWNLOAD_SPORTDATA;
							
							handler.sendMessage(message);
							
							
							
						}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
	    	return null;
	 }
	 
	 
	 @Override
	    protected void onPostExecute(String string) {
	            super.onPostExecute(string);
	            
	            
	    }
}
