/*
 * Fetches the levels available for one plan, identified by pid, and reports them to the caller's
 * Handler. doInBackground posts the pid and the language to the level-plan URL when a logged-in
 * person with a uid exists. onPostExecute closes the progress dialog and then walks the JSON array
 * reply. An element with "code" stops the loop and sends 1000 with the beans gathered so far;
 * otherwise every element becomes a LevelPlanBean, and the list is sent as 1004. An unparsable
 * reply sends 1000 with an empty list, and a null result sends nothing.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dialog.CustomProgressDialog;
import com.dorlaria.bean.LevelPlanBean;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 选择定 计划等级请求
 */
public class LevelPlanAsyncTask extends AsyncTask<String, String, String>
{
	private NetConnect netConnect = null;
	private CustomProgressDialog progressDialog = null;
	private Context context;
	private Handler handler;
	private String pid;
	private String language="";
	/**
	 * Marks that a 1000 message went out, so the 1004 message is skipped. It is never reset, and
	 * an AsyncTask instance runs only once, so each run starts at 0.
	 */
	private int errorSent=0;
	
	public LevelPlanAsyncTask(Context context,NetConnect netConnect,CustomProgressDialog progressDialog,Handler handler,String pid,String language)
	{
		this.context=context;
		this.netConnect=netConnect;
		this.progressDialog=progressDialog;
		this.handler=handler;
		this.pid=pid;
		this.language=language;
	}
	@Override
	protected String doInBackground(String... params)
	{
		if (Utility.isLogin) 
		{
			if (GetPerson.getInstance().getPerson(context) != null) 
			{				
				if (GetPerson.getInstance().getPerson(context).getUid()!=null) 
				{
					Map<String, String> data = new HashMap<String, String>();
					data.put("pid", pid);
					data.put("l",language);
					if(handler != null)
					{
						netConnect.setHandle(handler);
					}
					return netConnect.sendHttp2(
							NewUtitity.choose_level_plan_url, data);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);		
		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}
		
		if(result!=null)
		{
			try
			{
				JSONArray arr=new JSONArray(result);
				
					List<LevelPlanBean> list=new ArrayList<LevelPlanBean>();
					// An empty array skips the loop and sends 1004 with an empty list.
					for (int i = 0; i < arr.length(); i++) 
					{
						
						LevelPlanBean bean=new LevelPlanBean();
						// The error check runs on every element, not only the first. For a reply
						// like [{"id":..},{"code":..}], the first bean is built and then 1000
						// carries that one-item list.
						if (arr.getJSONObject(i).has("code")) 
						{
							if(handler!=null)
							{
								// The flag is set inside the handler check, but with no handler
								// the 1004 branch also sends nothing, so the outcome is the same.
								errorSent=1;
								Message msg=new Message();
								msg.what=1000;
								msg.obj=list;
								handler.sendMessage(msg);
							}
							break;
						}
						else 
						{
							if (arr.getJSONObject(i).has("id")) 
							{
								bean.setId(arr.getJSONObject(i).getString("id"));
							}
							if (arr.getJSONObject(i).has("name")) 
							{
								bean.setName(arr.getJSONObject(i).getString("name"));
							}
							if (arr.getJSONObject(i).has("summary")) 
							{
								bean.setSummary(arr.getJSONObject(i).getString("summary"));
							}
							list.add(bean);
						}
					}
					// Reached with errorSent 0 only when no element carried "code".
					if (errorSent==0) 
					{
						if(handler!=null)
						{
							Message msg=new Message();
							msg.what=1004;
							msg.obj=list;
							handler.sendMessage(msg);
						}
					}
				
			} catch (JSONException e)
			{
				e.printStackTrace();
				if(handler!=null)
				{
					Message msg=new Message();
					msg.what=1000;
					// A new empty list keeps msg.obj the same type as in the in-loop 1000 message,
					// so the receiver can read both the same way.
					msg.obj=new ArrayList<LevelPlanBean>();
					handler.sendMessage(msg);
				}
			}
		}
	}

}
