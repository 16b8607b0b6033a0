/*
 * Fetches the list of plans a logged-in user can choose from on a background thread, then passes
 * the parsed result to the caller's Handler on the UI thread. doInBackground posts an appkey and
 * the language to the choose-plan URL, but only when a logged-in person with a uid exists;
 * otherwise it returns null. onPostExecute closes the progress dialog and then parses the reply as
 * a JSON array. A list of ChoosePlanBean goes out as message 1004, an error-shaped or unparsable
 * reply goes out as 1001, and a null result sends nothing.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.dialog.CustomProgressDialog;
import com.dorlaria.bean.ChoosePlanBean;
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
 * 选择定 计划项目请求
 */
public class ChoosePlanAsyncTask extends AsyncTask<String, String, String>
{
	/**
	 * Connection object supplied by the caller; before the request is sent it is given the same
	 * handler through setHandle.
	 */
	private NetConnect netConnect = null;
	private CustomProgressDialog progressDialog = null;
	private Context context;
	private Handler handler;
	private String language="";
	
	public ChoosePlanAsyncTask(Context context,NetConnect netConnect,CustomProgressDialog progressDialog,Handler handler,String language)
	{
		this.context=context;
		this.netConnect=netConnect;
		this.progressDialog=progressDialog;
		this.handler=handler;
		this.language=language;
	}
	@Override
	protected String doInBackground(String... params)
	{
		// Three nested guards are checked: the login flag, a stored person and a non-null uid. The
		// uid itself is not sent by this request, only appkey and language.
		if (Utility.isLogin) 
		{
			if (GetPerson.getInstance().getPerson(context) != null) 
			{				
				if (GetPerson.getInstance().getPerson(context).getUid()!=null) 
				{
					Map<String, String> data = new HashMap<String, String>();
					data.put("appkey", "sunny");
					data.put("l",language);
					if(handler != null)
					{
						netConnect.setHandle(handler);
					}
					return netConnect.sendHttp2(
							NewUtitity.choose_plan_url, data);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);		
		// The dialog is closed before any parsing, so it goes away whether the reply is a list, an
		// error or unparsable.
		if(progressDialog!=null)
		{
			if(progressDialog.isShowing())
			{
				progressDialog.cancel();
				progressDialog.dismiss();
			}
		}
		
		// A null result, such as doInBackground returns when the login checks fail, sends no
		// message to the handler at all.
		if(result!=null)
		{
			try
			{
				JSONArray arr=new JSONArray(result);
				// The first element decides the reply's shape. If it has "code", the whole reply
				// is treated as an error and 1001 is sent. An empty array makes getJSONObject(0)
				// throw, so 1001 is sent from the catch block.
				if (arr.getJSONObject(0).has("code")) 
				{
					if(handler!=null)
					{
						Message msg=new Message();
						msg.what=1001;
						handler.sendMessage(msg);
					}
				}
				else 
				{
					List<ChoosePlanBean> list=new ArrayList<ChoosePlanBean>();
					for (int i = 0; i < arr.length(); i++) 
					{
						ChoosePlanBean bean=new ChoosePlanBean();
						// Each field is copied only if its key is present, so a missing key leaves
						// that bean property unset while the bean is still added to the list.
						if (arr.getJSONObject(i).has("id")) 
						{
							bean.setId(arr.getJSONObject(i).getString("id"));
						}
						if (arr.getJSONObject(i).has("name")) 
						{
							bean.setName(arr.getJSONObject(i).getString("name"));
						}
						if (arr.getJSONObject(i).has("image")) 
						{
							bean.setImage(arr.getJSONObject(i).getString("image"));
						}
						if (arr.getJSONObject(i).has("type")) 
						{
							bean.setType(arr.getJSONObject(i).getString("type"));
						}
						list.add(bean);
					}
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
					msg.what=1001;
					handler.sendMessage(msg);
				}
			}
		}
	}

}
