/*
 * Fetches the full record of one map by id, in the background, and turns the first entry of
 * result.info into an IndoorMapDataBean, sent to the Handler as MAPID_DOWNLOAD_DATA. Unlike the
 * list download, it keeps the data field, and it passes a fixed value where the list task passes
 * the hot field. Missing keys fall back to 0 or an empty string. A missing result object, a
 * missing info array or an empty array raises JSONException, which is printed, and no message is
 * sent.
 */
package com.dorlanor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dorlanor.bean.IndoorMapDataBean;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MidDownloadData extends AsyncTask<Integer, String, String> {

    
    private Handler handler;
    private NetConnect mConnect;
    private Context context;
    public MidDownloadData(Context context,Handler handler,NetConnect mConnect)
    {
    	this.handler=handler;
    	this.mConnect=mConnect;
    	this.context=context;
    }
    
    
    @Override
    protected String doInBackground(Integer... params) {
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
		
		// The request carries only the map id; the user id is read locally afterwards and only
		// goes into the bean.
		map.put("mid", String.valueOf(params[0]));
		
		msgString= mConnect.sendHttp2("https://oldapi.vendor.example/api/model.php?method=info", map);
		
		if (msgString!=null) {
			try {
				
				JSONObject obj=new JSONObject(msgString);
				JSONArray array=obj.getJSONObject("result").getJSONArray("info");
			
				int uid=0;
				
			    // The stored uid string is parsed to an int for the bean.
			    uid=Integer.valueOf(GetPerson.getInstance().getPerson(context).getUid());
					//取出JSONObject对象取出每一条信息
	               JSONObject jsonObject=array.getJSONObject(0);
	                   
	                   // Each field below is read only if its key is present, so a partial record
	                   // still builds a bean, with 0 or "" as defaults.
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
	                  
	                   
	               
	                   // The raw data string is kept here, whereas the list download puts an empty
	                   // string in this constructor slot.
	                   String data="";
	                   
	                   if (jsonObject.has("data")) {
	                	   data=jsonObject.getString("data");
					}
	                  
	                   
	                   int value=0;
	                   
	                   if (jsonObject.has("value")) {
	                	   value=jsonObject.getInt("value");
					}
	                  
	                   
	                   int bemember=0;
	                
	                   if (jsonObject.has("member")) {
	                	   bemember=jsonObject.getInt("member");
	                   }
	                  
	                   // The JSON type value fills the same constructor slot that UidDownloadData
	                   // fills from its own type field.
	                   int mCid=0;
	                   if (jsonObject.has("type")) {
	                	   mCid=jsonObject.getInt("type");
	                   }
	                   
	                   
	                   // The image name is appended to Utility.map_image_url, so a record with no
	                   // image gets just the base URL.
	                   IndoorMapDataBean mapDataBean=new IndoorMapDataBean(uid, mid, data, Utility.map_image_url+image, value, name_CN, name_EN, mCid, 5, null, mtype, bemember);
	                   
	                   // Sent from the worker thread; the Handler delivers it on the thread of its
	                   // own Looper.
	                   Message message=new Message();
	                   message.what=MapOnlineDownLoadData.MAPID_DOWNLOAD_DATA;
	                   message.obj=mapDataBean;
	                   handler.sendMessage(message);
	                   
				}
				
			 catch (JSONException e) {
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
