/*
 * Likes a map on the server for the logged-in user, in the background. If the reply's msg is
 * exactly "add success", it tells the caller's Handler with ADD_MAPDATA and puts the list position
 * in arg1. Every other outcome sends no message: no login, no network, a null reply, another msg
 * or bad JSON.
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

public class AddMapData  extends AsyncTask<String, String, String> {

    
    private Handler handler;
    private NetConnect mConnect;
    private Context context;
    public AddMapData(Context context,Handler handler,NetConnect mConnect)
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
		
		// strings[0] is the map id and strings[1] the list position, in the order
		// MapOnlineDownLoadData.addMapData packs them.
		map.put("mid", strings[0]);
		
		
		msgString= mConnect.sendHttp2("https://oldapi.vendor.example/api/model.php?method=add", map);
		if (msgString!=null) {
			try {
				
				JSONObject jsonObject=new JSONObject(msgString);
				Log.i("MapOnline", "判断数据返回："+jsonObject);
				if(jsonObject.getString("msg").equals("add success"))
				{
					Message message=new Message();
					message.what=MapOnlineDownLoadData.ADD_MAPDATA;
					message.arg1=Integer.valueOf(strings[1]);
					// Sent from the worker thread; the Handler delivers it on the thread of its
					// own Looper.
					handler.sendMessage(message);
					
				}
				
			} catch (JSONException e) {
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
