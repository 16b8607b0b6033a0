/*
 * Reports one day's plan state to the server and, on success, updates that day's row in the local
 * task table. doInBackground posts the selected date, the uid and a fixed "cn" language to the
 * submit-state URL under the usual login checks. onPostExecute reads a JSON object: code 0 updates
 * the row for the uid, pid and date and sends 1008, while code 1000 sends 1009. Other codes, a
 * missing code, parse errors and a null result all send nothing.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.db.PlanDetailList_db;
import com.utils.GetPerson;
import com.utils.NetConnect;
import com.utils.NewUtitity;
import com.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 状态 该天计划状态
 */
public class SubmitStateAsyncTask extends AsyncTask<String, String, String>{

	private NetConnect netConnect = null;
	private Context context;
	private Handler handler;
	private String selecteData = null;
	private String pid = null;
	private PlanDetailList_db mPlanDetailList_db=null;
	
	public SubmitStateAsyncTask(Context context, NetConnect netConnect,Handler handler,String selecteData,String pid) {
		super();
		this.context = context;
		this.netConnect = netConnect;
		this.handler = handler;
		this.selecteData = selecteData;
		this.pid = pid;
		// The table is opened here, so the null check in onPostExecute normally finds it already
		// set.
		mPlanDetailList_db = new PlanDetailList_db(context);
	}

	@Override
	protected String doInBackground(String... params) {

		if (Utility.isLogin) 
		{
			if (GetPerson.getInstance().getPerson(context) != null) 
			{				
				if (GetPerson.getInstance().getPerson(context).getUid()!=null) 
				{
					Log.i("iiiii状态第四步", "状态第四步");
					Map<String, String> data = new HashMap<String, String>();
						data.put("datetime", selecteData);
					// The language is fixed to "cn" here rather than taken from the caller.
					data.put("l","cn");
						data.put("uid", GetPerson.getInstance().getPerson(context).getUid());
					if(handler != null)
					{
						netConnect.setHandle(handler);
					}
					return netConnect.sendHttp2(
							NewUtitity.submit_state_url, data);
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);		
		Log.i("iiiii状态第五步", "状态第五步");
		if(result!=null)
		{
			try
			{
				JSONObject obj=new JSONObject(result);
				
				if (obj.has("code")) 
				{
					if (obj.getInt("code")==0) 
					{
						// The local update runs only inside the handler check, so with no handler
						// the table is left as it was even though the server returned 0.
						if(handler!=null)
						{
							Log.i("iiiii状态第六步", "状态第六步");
							if (mPlanDetailList_db == null)
							{
								mPlanDetailList_db = new PlanDetailList_db(context);
							}
							// Without both a pid and a date the row cannot be located, so the
							// update is skipped, but 1008 is still sent.
							if (pid != null && selecteData != null) {
								mPlanDetailList_db.update_state(GetPerson.getInstance().getPerson(context).getUid(), 
										pid, selecteData);
							}
							if(handler!=null)
							{
								Message msg=new Message();
								msg.what=1008;
								handler.sendMessage(msg);
							}
						}
					}
					else if (obj.getInt("code")==1000) 
					{
						if(handler!=null)
						{
							Message msg=new Message();
							msg.what=1009;
							handler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e)
			{
				// A parse error is only logged; no message reaches the handler.
				e.printStackTrace();
			}
		}
	}
}
