/*
 * Removes the like on one map for the logged-in user, in the background. On a msg of exactly
 * "delete success" it sends DELETE_MAPDATA with the map id in arg1 and the list position in arg2.
 * Failed checks, null replies, any other msg and JSON errors send nothing.
 */
package com.dorlanor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DelectMapId  extends AsyncTask<String, String, String> {

	
	private Handler handler;
    private NetConnect mConnect;
    private Context context;
    public DelectMapId(Context context,Handler handler,NetConnect mConnect)
    {
    	this.handler=handler;
    	this.mConnect=mConnect;
    	this.context=context;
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
		
		map.put("uid", GetPerson.getInstance().getPerson(context).getUid());
		
		map.put("mid", strings[0]);
		Log.i("MapOnline", "mid："+strings[0]);
		
		msgString= mConnect.sendHttp2("https://oldapi.vendor.example/api/model.php?method=delete", map);
	
		if (msgString!=null) {
			try {
				
				JSONObject jsonObject=new JSONObject(msgString);
				Log.i("MapOnline", "删除："+jsonObject);
				if(jsonObject.getString("msg").equals("delete success"))
				{
					Message message=new Message();
					message.what=MapOnlineDownLoadData.DELETE_MAPDATA;
					// Both strings were built from ints in MapOnlineDownLoadData.deleteMapData, so
					// they parse back exactly; for example mid 17 at position 3 gives arg1 17 and
					// arg2 3.
					message.arg1=Integer.valueOf(strings[0]);
				    message.arg2=Integer.valueOf(strings[1]);
					handler.sendMessage(message);
					
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
    }
}
