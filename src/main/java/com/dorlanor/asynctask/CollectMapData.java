/*
 * Asks the server, in the background, for the ids of maps the logged-in user has liked and reports
 * them to a Handler as RETURN_SYNCHRODATA. The message obj is either the String "-1" for none or a
 * String[] of ids, so the receiver must check its type. No message is sent if the login or network
 * check fails, if the reply is null or unparsable, or if maps is "0" while count is not "0".
 */
package com.dorlanor.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectMapData  extends AsyncTask<String, String, String> 
{
	
	private Handler handler;
    private NetConnect mConnect;
    private Context context;
    public CollectMapData(Context context, Handler handler,NetConnect mConnect)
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
		msgString= mConnect.sendHttp2("https://oldapi.vendor.example/api/model.php?method=sync", map);
		if (msgString!=null) {
			try {
				
				JSONObject jsonObject=new JSONObject(msgString);
				
				
				// A count of "0" wins over any maps field and is reported as "-1".
				if(jsonObject.getString("count").equals("0"))
                {
                	 Message message=new Message();
                	 message.what=MapOnlineDownLoadData.RETURN_SYNCHRODATA;
                	 message.obj="-1";
                	 handler.sendMessage(message);
                }
                else if(jsonObject.has("maps"))
                {
                	
                	if(!jsonObject.getString("maps").equals("0"))
                	{
                		 String date=jsonObject.getString("maps");
                		 
	                	 // A maps value of "12,40,7" gives {"12","40","7"}; the ids stay strings
	                	 // and are not trimmed.
	                	 String[] ids=date.split(",");
	                	 
	                	 Message message=new Message();
	                	 message.what=MapOnlineDownLoadData.RETURN_SYNCHRODATA;
	                	 message.obj=ids;
	                	 handler.sendMessage(message);
                	}
                	
                }
                else 
                {
                	 // A non-zero count with no maps key is also reported as "-1".
                	 Message message=new Message();
                	 message.what=MapOnlineDownLoadData.RETURN_SYNCHRODATA;
                	 message.obj="-1";
                	 handler.sendMessage(message);
                }
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return null;
    }
}
