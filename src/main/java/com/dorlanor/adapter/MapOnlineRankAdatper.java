/*
 * Binds a list of RankModel entries to recycled ranking rows. Each row shows a photo loaded
 * through the shared Volley ImageLoader, a nickname, a medal or rank number, and a formatted run
 * time. The constructor keeps the caller's list by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.dorlanor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bean.RankModel;
import com.dorlanor.custom.MyRankListViewItemCache;
import com.sunny.R;
import com.utils.DateTimeUtils;
import com.utils.NetConnect;
import com.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public class MapOnlineRankAdatper extends BaseAdapter {

	List<RankModel> rankModels=new ArrayList<RankModel>();
    private NetConnect mConnect=null;
    Context context;
    private ListView listView;
    
    private ImageLoader loader;
    
    public MapOnlineRankAdatper(Context cons,List<RankModel> models,ListView mListView)
    {
    	context=cons;
    	rankModels=models;
    	listView=mListView;
    	
    	mConnect=new NetConnect(cons);
    	
    	// Taken once from the VolleyHelper singleton, so every row loads its photo through the
    	// same loader.
    	loader = VolleyHelper.getSingleton().getmImageLoader();
    }
    
	@Override
	public int getCount() {
		return rankModels.size();
	}

	@Override
	public Object getItem(int position) {
		return rankModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// New rows are inflated once and keep their MyRankListViewItemCache in the view tag;
		// recycled rows get the same cache back from the tag instead of building a new one.
		MyRankListViewItemCache mCache=null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.maponline_myraking_item, null);
			mCache = new MyRankListViewItemCache(convertView);
			convertView.setTag(mCache);
		} else {
			mCache = (MyRankListViewItemCache) convertView.getTag();
		}
		
		RankModel rankModel=rankModels.get(position);
		
		String urlPhoto=rankModel.getPhoto();
		
		mCache.getMaponline_item_ranking_img().setImageUrl(urlPhoto, loader);
	
		mCache.getMaponline_item_ranking_nickname().setText(rankModel.getNickname());
		
		// 前三名显示奖牌图标，其余显示名次数字
		TextView textView=mCache.getMaponline_item_ranking_num();
		// Rank is compared as text, so only the exact strings "1", "2" and "3" get a medal
		// drawable. A value such as "01" falls through and is printed as text. Medal rows clear
		// their text because a recycled row may still show an old number.
		if(rankModel.getRank().equals("1"))
		{
			
		    textView.setText("");
		    textView.setBackgroundResource(R.drawable.yi);
		}
		else if(rankModel.getRank().equals("2"))
		{
			textView.setText("");
			 textView.setBackgroundResource(R.drawable.er);
		}
		else if(rankModel.getRank().equals("3"))
		{
			textView.setText("");
			textView.setBackgroundResource(R.drawable.san);
		}
		else
		{
			// Clears any medal left over from a recycled top-three row before the rank is printed.
			textView.setBackgroundResource(0);
		    textView.setText(rankModel.getRank());
		}
		
		
		
		// The runtime is multiplied by 1000 before formatting, so a runtime of 90 is passed as
		// 90000.
		mCache.getMaponline_item_ranking_time().setText(DateTimeUtils.formatTime(rankModel.getRuntime()*1000));
		return convertView;
	}

}
