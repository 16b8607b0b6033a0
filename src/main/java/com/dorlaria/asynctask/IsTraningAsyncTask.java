/*
 * Loads the user's current training plan from the server, mirrors it into two local tables and
 * reports it to the caller's Handler, falling back to those tables when the result is null.
 * doInBackground posts the uid and language to the is-training URL under the same login checks
 * used elsewhere. On a JSON object with no "code", onPostExecute clears both tables for the uid
 * and builds a TraningListBean, which is stored and sent as 1003. If a "task" array exists, it
 * also builds one TraningTaskBean per entry, stored and sent together as 1004. A "code" of 1000
 * sends 1001 instead. A null result while logged in replays the cached plan and tasks, or sends
 * 10000 when no plan is cached.
 */
package com.dorlaria.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.db.PlanDetailInfo_db;
import com.db.PlanDetailList_db;
import com.dialog.CustomProgressDialog;
import com.dorlaria.bean.TraningListBean;
import com.dorlaria.bean.TraningTaskBean;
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
import org.json.JSONObject;

/**
 *  计划请求同步
 */
public class IsTraningAsyncTask extends AsyncTask<String, String, String>
{
	private NetConnect netConnect = null;
	private CustomProgressDialog progressDialog = null;
	private Context context;
	private Handler handler;
	/**
	 * Optional; when null, the server path neither clears nor stores the plan, and the fallback
	 * path creates its own instance from the context.
	 */
	private PlanDetailInfo_db mPlanDetailInfo_db=null;
	/**
	 * Holds the plan's task rows, with the same null handling as the plan table.
	 */
	private PlanDetailList_db mPlanDetailList_db=null;
	private String language="";
	
	public IsTraningAsyncTask(Context context,NetConnect netConnect,CustomProgressDialog progressDialog,Handler handler,
	PlanDetailInfo_db mPlanDetailInfo_db,PlanDetailList_db mPlanDetailList_db,String language)
	{
		this.context=context;
		this.netConnect=netConnect;
		this.progressDialog=progressDialog;
		this.handler=handler;
		this.mPlanDetailInfo_db=mPlanDetailInfo_db;
		this.mPlanDetailList_db=mPlanDetailList_db;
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
					Log.i("iiiiiIsTraningAsyncTask", "计划请求同步11");
					Map<String, String> data = new HashMap<String, String>();
					// Unlike the plan-list requests, this one carries the uid, so the reply is
					// this user's plan.
					data.put("uid", GetPerson.getInstance().getPerson(context).getUid());
					data.put("l",language);
					if(handler != null)
					{
						netConnect.setHandle(handler);
					}
					return netConnect.sendHttp2(
							NewUtitity.is_traning_url, data);
				}
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);		
		
		
		if(result!=null)
		{
			try
			{
				JSONObject obj=new JSONObject(result);
				
				// A reply carrying "code" is treated as a status rather than a plan. Only 1000 is
				// acted on; any other code sends nothing and leaves both tables untouched.
				if (obj.has("code")) 
				{
					if (obj.getInt("code")==1000) 
					{
						if(handler!=null)
						{
							Message msg=new Message();
							msg.what=1001;
							handler.sendMessage(msg);
						}
					}
				}
				else 
				{
					// Both tables are cleared for this uid before anything is added, so a
					// successful reply leaves only this plan and its tasks. An exception thrown
					// after this point leaves the old rows gone and only what was added before the
					// exception.
					if (mPlanDetailInfo_db != null) mPlanDetailInfo_db.delete_all(GetPerson.getInstance().getPerson(context).getUid());
					if (mPlanDetailList_db != null) mPlanDetailList_db.delete_all(GetPerson.getInstance().getPerson(context).getUid());
					
					TraningListBean bean=new TraningListBean();
					
					// The uid is set only when it is non-empty, so a bean built for an empty uid
					// carries no owner.
					if (GetPerson.getInstance().getPerson(context) != null) 
					{				
						if (GetPerson.getInstance().getPerson(context).getUid()!=null 
								&& !GetPerson.getInstance().getPerson(context).getUid().equals("")) 
						{
							bean.setUid(GetPerson.getInstance().getPerson(context).getUid());
						}
					}
					if (obj.has("id")) 
					{
						bean.setId(obj.getString("id"));
					}
					// Localized fields are read as key plus "_" plus language; for example,
					// language "cn" tries "name_cn" first. The plain key is used only when the
					// localized key is absent, not when its value is empty.
					if (obj.has("name_"+language)) 
					{
						bean.setName(obj.getString("name_"+language));
					}
					else 
					{
						if (obj.has("name")) 
						{
							bean.setName(obj.getString("name"));
						}
					}
					if (obj.has("image")) 
					{
						bean.setImage(obj.getString("image"));
					}
					if (obj.has("type")) 
					{
						bean.setType(obj.getString("type"));
					}
					if (obj.has("training")) 
					{
						bean.setTraining(obj.getString("training"));
					}
					if (obj.has("distance")) 
					{
						bean.setDistance(obj.getString("distance"));
					}
					if (obj.has("endtime")) 
					{
						bean.setEndtime(obj.getString("endtime"));
					}
					if (obj.has("count")) 
					{
						bean.setCount(obj.getString("count"));
					}
					if (obj.has("level_"+language)) 
					{
						bean.setLevel(obj.getString("level_"+language));
					}
					else 
					{
						if (obj.has("level")) 
						{
							bean.setLevel(obj.getString("level"));
						}
					}
					
					if (obj.has("state")) 
					{
						bean.setState(obj.getString("state"));
					}
					// The plan row is written before the handler hears of it, and before any task
					// rows, which the loop below writes one by one.
					if (mPlanDetailInfo_db != null) 
					{
						mPlanDetailInfo_db.add(bean);
					}
					
					// Message 1003 carries only the plan; the tasks follow in a separate 1004
					// message, so the receiver gets the plan first.
					if(handler!=null)
					{
						Log.i("iiiiiIsTraningAsyncTask", "计划请求同步22");
						Message msg=new Message();
						msg.what=1003;
						msg.obj=bean;
						handler.sendMessage(msg);
					}
					
					List<TraningTaskBean> list=new ArrayList<TraningTaskBean>();
					// With no "task" key, no 1004 message is sent at all, whereas an empty "task"
					// array still sends 1004 with an empty list.
					if (obj.has("task")) 
					{
						JSONArray arr=obj.getJSONArray("task");

						for (int i = 0; i < arr.length(); i++) {
							TraningTaskBean mTraningTaskBean = new TraningTaskBean();
							// Unlike the plan fields, each task field is copied only when its
							// value is non-empty. A localized key that exists but is empty leaves
							// the name unset and does not fall back to the plain "name".
							if (arr.getJSONObject(i).has("name_"+language))
							{
								if(arr.getJSONObject(i).getString("name_"+language) != null 
										&& !arr.getJSONObject(i).getString("name_"+language).equals(""))
								{
									mTraningTaskBean.setName(arr.getJSONObject(i).getString("name_"+language));
								}
								
							}
							else 
							{
								if (arr.getJSONObject(i).has("name"))
								{
									if(arr.getJSONObject(i).getString("name") != null 
											&& !arr.getJSONObject(i).getString("name").equals(""))
									{
										mTraningTaskBean.setName(arr.getJSONObject(i).getString("name"));
									}	
								}
							}
							if (arr.getJSONObject(i).has("state"))
							{
								if(arr.getJSONObject(i).getString("state") != null 
										&& !arr.getJSONObject(i).getString("state").equals(""))
								{
									mTraningTaskBean.setState(arr.getJSONObject(i).getString("state"));
								}
								
							}
							if (arr.getJSONObject(i).has("v")) 
							{
								if(arr.getJSONObject(i).getString("v") != null 
										&& !arr.getJSONObject(i).getString("v").equals(""))
								{
									mTraningTaskBean.setV(arr.getJSONObject(i).getString("v"));
								}
								
							}
							if (arr.getJSONObject(i).has("p")) 
							{
								if(arr.getJSONObject(i).getString("p") != null 
										&& !arr.getJSONObject(i).getString("p").equals(""))
								{
									mTraningTaskBean.setP(arr.getJSONObject(i).getString("p"));
								}
								
							}
							if (arr.getJSONObject(i).has("time")) 
							{
								if(arr.getJSONObject(i).getString("time") != null 
										&& !arr.getJSONObject(i).getString("time").equals(""))
								{
									mTraningTaskBean.setTime(arr.getJSONObject(i).getString("time"));
								}
								
							}
							if (arr.getJSONObject(i).has("signature_"+language))
							{
								if(arr.getJSONObject(i).getString("signature_"+language) != null 
										&& !arr.getJSONObject(i).getString("signature_"+language).equals(""))
								{
									mTraningTaskBean.setSignature
											(arr.getJSONObject(i).getString("signature_"+language));
								}
								
							}
							else 
							{
								if (arr.getJSONObject(i).has("signature"))
								{
									if(arr.getJSONObject(i).getString("signature") != null 
											&& !arr.getJSONObject(i).getString("signature").equals(""))
									{
										mTraningTaskBean.setSignature(arr.getJSONObject(i).getString("signature"));
									}	
								}
							}
							if (arr.getJSONObject(i).has("t")) 
							{
								if(arr.getJSONObject(i).getString("t") != null 
										&& !arr.getJSONObject(i).getString("t").equals(""))
								{
									mTraningTaskBean.setT(arr.getJSONObject(i).getString("t"));
								}
								
							}
							// Every task is tagged with the plan's id, the same id the fallback
							// path later uses to select tasks. getString throws here if the plan
							// has no "id", which sends control to the catch block.
							mTraningTaskBean.setId(obj.getString("id"));
							
							if (GetPerson.getInstance().getPerson(context) != null) 
							{				
								if (GetPerson.getInstance().getPerson(context).getUid()!=null &&
								!GetPerson.getInstance().getPerson(context).getUid().equals("")) 
								{
									mTraningTaskBean.setUid(GetPerson.getInstance().getPerson(context).getUid());
								}
							}
							
							if (mPlanDetailList_db != null) 
							{
								mPlanDetailList_db.add(mTraningTaskBean);
							}
							
							list.add(mTraningTaskBean);
						}
						
						if(handler!=null)
						{
							Log.i("iiiiiIsTraningAsyncTask", "计划请求同步33");
							Message msgT=new Message();
							msgT.what=1004;
							msgT.obj=list;
							handler.sendMessage(msgT);
						}
						
					}
					
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
				// On a non-null result the dialog is closed only here, when parsing fails; a
				// successful parse does not touch it.
				if(progressDialog!=null)
				{
					if(progressDialog.isShowing())
					{
						progressDialog.cancel();
						progressDialog.dismiss();
					}
				}				
			}
		}
		else if (Utility.isLogin) 
		{
			// No response: fall back to the locally cached plan
			if (GetPerson.getInstance().getPerson(context) != null) 
			{				
				if (GetPerson.getInstance().getPerson(context).getUid()!=null)
				{
					// The caller may pass no database objects, so this path creates them from the
					// context on demand.
					if(mPlanDetailInfo_db==null)
					{
						mPlanDetailInfo_db=new PlanDetailInfo_db(context);
					}
					TraningListBean bean=mPlanDetailInfo_db.getPlanDetailInfoBean
					(GetPerson.getInstance().getPerson(context).getUid());
					if (bean!=null) 
					{
						Log.i("iiiiiIsTraningAsyncTask", "计划请求同步44");
						Message msg=new Message();
						msg.what=1003;
						msg.obj=bean;
						handler.sendMessage(msg);
						
						if(mPlanDetailList_db==null)
						{
							mPlanDetailList_db=new PlanDetailList_db(context);
						}
						// Tasks are selected by uid and the cached plan's id, which matches the
						// plan id the server path wrote into each task row.
						List<TraningTaskBean>list=
						mPlanDetailList_db.select(GetPerson.getInstance().getPerson(context).getUid(),bean.getId());
						// An empty cached task list sends nothing after 1003, whereas the server
						// path sends 1004 even for an empty task array.
						if (list.size()>0) 
						{
							Log.i("iiiiiIsTraningAsyncTask", "计划请求同步55");
							Message msgT=new Message();
							msgT.what=1004;
							msgT.obj=list;
							handler.sendMessage(msgT);
						}
					}
					else 
					{
						// 10000 tells the handler that no plan is cached for this uid.
						Message msgT=new Message();
						msgT.what=10000;
						handler.sendMessage(msgT);
					}
				}
			}
		}
	}

}
