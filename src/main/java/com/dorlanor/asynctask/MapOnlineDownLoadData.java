/*
 * Front end for the online map features. Each public method packs its int arguments into strings
 * and starts a new AsyncTask that shares this object's NetConnect. The task later reports to the
 * Handler passed in, tagged with one of the what codes declared here. An AsyncTask can run only
 * once, so every call builds a new one and overwrites the matching field; each cancel method
 * therefore reaches only the most recently started task of its kind. Results come back
 * asynchronously, with no set order between different kinds of request.
 */
package com.dorlanor.asynctask;

import android.content.Context;
import android.os.Handler;

import com.db.MapData_db;
import com.utils.NetConnect;

import java.util.ArrayList;
import java.util.List;

public class MapOnlineDownLoadData {

	
	/**
	 * Message.what codes used by the tasks in this package; the values 1 to 6 are distinct, so one
	 * Handler can tell every reply apart.
	 */
	public static int UID_DOWNLOAD_DATA=2;//获取map列表返回
	
	public static int MAPID_DOWNLOAD_DATA=1;//获取map具体信息

	public static int MAPID_DOWNLOAD_SPORTDATA=6;//获取map的运动数据
	
	public static int DELETE_MAPDATA=3;//删除 已赞过的地图
	
	public static int RETURN_SYNCHRODATA=5;//有数据返回 已赞过的地图
	
	public static int ADD_MAPDATA=4;//添加已赞过的地图
	
	private MapData_db data_db=null;
	
	/**
	 * Created once per instance and shared by every task this object starts.
	 */
	private NetConnect mConnect=null;
	
	private List<Handler> handlers=new ArrayList<Handler>();
	
	private UidDownloadData uidDownloadData=null;
	
	private AddMapData addMapData=null;
	
	private MidDownloadSportData midDownloadSportData=null;
	
	private MidDownloadData midDownloadData=null;
	
	private DelectMapId delectMapId=null;
	
	private CollectMapData collectMapData=null;
	
	
	public MapOnlineDownLoadData(Context context)
	{
		
		 mConnect=new NetConnect(context);
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：获取服务器地图列表
	 *
	 *  
	 *  @param start 开始的章节数
	 *  @param length 获取的章节长度
	 *  @param type 指定获取数据的类型
	 *
	 *************************************************************************/
	public void uidDownloadMapData(Context context,Handler handler,int start,int length,int type)
	{
		// Passed as strings[0..2]; for example start 0, length 20 and type 2 become
		// {"0","20","2"}, and UidDownloadData returns the type in arg1.
		String[] urlStrings={start+"",length+"",type+""};
		
		uidDownloadData=new UidDownloadData(context,handler,mConnect);
	
		uidDownloadData.execute(urlStrings);
		
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：获取地图对应的数据
	 *
	 * 
	 * @param mid map的id值
	 * 
	 *************************************************************************/
	public void midDownloadSportData(Handler handler,int mid,int position)
	{
		// position is not used by the request; it comes back unchanged in arg1 so the caller can
		// match the sport data to its list row.
		String[] mids={mid+"",position+""};

		midDownloadSportData=new MidDownloadSportData(handler,mConnect);
		midDownloadSportData.execute(mids);
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：获取服务器地图对应的具体信息
	 *
	 * 
	 * @param mid map的id值
	 * 
	 *************************************************************************/
	public void midDownloadData(Context context,Handler handler,int mid)
	{
		
		midDownloadData=new MidDownloadData(context,handler,mConnect);
		// The int mid is autoboxed, because MidDownloadData takes Integer parameters.
		midDownloadData.execute(mid);
	}
	

	
	/*************************************************************************
	 * 
	 * 功 能：点赞map数据
	 *
	 * 
	 * @param mid map的id值
	 * 
	 *************************************************************************/
	public void addMapData(Context context,Handler handler,int mid,int position)
	{
		 // The order matters: the task reads the map id from index 0 and the position from index
		 // 1.
		 String[] mids={String.valueOf(mid),String.valueOf(position)};
		
		 addMapData=new AddMapData(context,handler,mConnect);
		 addMapData.execute(mids);
	}
	
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消点赞map数据
	 *
	 * 
	 * @param mid map的id值
	 * 
	 *************************************************************************/
	public void deleteMapData(Context context,Handler handler,int mid,int position)
	{
		
		
		// Same order as in addMapData: id at index 0, position at index 1.
		String[] mids={String.valueOf(mid),String.valueOf(position)};
		
		delectMapId=new DelectMapId(context,handler,mConnect);
		delectMapId.execute(mids);
	}
	
	
	
	/*************************************************************************
	 * 
	 * 功 能：同步 map数据
	 *
	 *************************************************************************/
	public void synchrodata(Context context,Handler handler)
	{
		
		
		
		collectMapData=new CollectMapData(context,handler,mConnect);
		// Runs with no parameters; the task reads the user id from the stored person.
		collectMapData.execute();
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消点赞任务
	 *
	 *  
	 *
	 *************************************************************************/
	public void cancelAdd()
	{
		if(addMapData!=null&&!addMapData.isCancelled())
		{
			// cancel(true) may interrupt the worker thread. It has no effect on a task that has
			// already finished, and work already done, such as a request already sent, is not
			// undone.
			addMapData.cancel(true);
		}
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消同步数据
	 *
	 *  
	 *
	 *************************************************************************/
	public void cancelSynchrodata()
	{
		if(collectMapData!=null&&!collectMapData.isCancelled())
		{
			collectMapData.cancel(true);
		}
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消删除任务
	 *
	 *  
	 *
	 *************************************************************************/
	public void cancelDelete()
	{
		if(delectMapId!=null&&!delectMapId.isCancelled())
		{
			delectMapId.cancel(true);
		}
	}
	
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消uid下载
	 *
	 *  
	 *
	 *************************************************************************/
	public void cancelUidDownload()
	{
		
		if(uidDownloadData!=null&&!uidDownloadData.isCancelled())
		{
			// When a task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
			// UidDownloadData then posts no list message.
			uidDownloadData.cancel(true);
		}
		
	}
	
	
	/*************************************************************************
	 * 
	 * 功 能：取消运动数据
	 *
	 *  
	 *
	 *************************************************************************/
	public void cancelMidDownloadSportData()
	{
		
		if(midDownloadSportData!=null&&!midDownloadSportData.isCancelled())
		{
			midDownloadSportData.cancel(true);
		}
		
	}
	
	
	
}
