/*
 * Lists TraningTaskBean items grouped by the value HistoryUtil.time_title_plan derives from each
 * item's T string, with a pinned section header for HistoryListView. getView shows a group title
 * above the first row of each group, and needTitle decides this by comparing an item with the one
 * before it. isMove compares an item with the one after it, so getPinnedHeaderState can report
 * when the header is being pushed up. The adapter also acts as the list's scroll listener,
 * forwarding the first visible position to controlPinnedHeader.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.custom.HistoryListView;
import com.dorlaria.bean.TraningTaskBean;
import com.sunny.R;
import com.utils.HistoryUtil;

import java.util.List;
import java.util.Locale;

public class TraningListAdapter extends BaseAdapter implements HistoryListView.PinnedHeaderAdapter ,AbsListView.OnScrollListener{
	private List<TraningTaskBean> data;
	private Context mContext = null;
	/**
	 * The last title written to the pinned header and the data size at that moment;
	 * configurePinnedHeader compares against both to skip redundant setText calls.
	 */
	String headerValueMark;
	  int datasizeMrak;
	private LayoutInflater inflater;
	
	private SharedPreferences sharedPreferences = null;
    private String language;
	private Locale locale;
    private String locale_language;
public TraningListAdapter(Context context,List<TraningTaskBean>data){
   	this.mContext = context;
   	this.data = data;
   	inflater = LayoutInflater.from(mContext);
   	sharedPreferences = context.getSharedPreferences("language_setting",Context.MODE_PRIVATE);
	// Read once here, so a changed language setting applies only to adapters created afterwards.
	language = sharedPreferences.getString("language", "default");
	locale = Locale.getDefault(); 
	locale_language = locale.getLanguage(); 
   }
   @Override
   public int getCount() {
    if (data != null)
     return data.size();
    else
     return 0;
   }
   
   @Override
   public Object getItem(int position) {
    if (data != null && position < getCount())
     return data.get(position);
    else
     return null;
   }
   
   @Override
   public long getItemId(int position) {
    return position;
   }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder vh = null;
    
    TraningTaskBean temp = (TraningTaskBean) getItem(position);
    
    if (convertView == null) {
     vh = new ViewHolder();
     convertView = inflater.inflate(R.layout.activity_traininlist_plan_item,
    null);
     vh.mTitle = (TextView) convertView.findViewById(R.id.title_tv);
     vh.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
     vh.description_tv = (TextView) convertView.findViewById(R.id.description_tv);
     
     convertView.setTag(vh);
    }
    
    else {
     vh = (ViewHolder) convertView.getTag();
    }
    
    if (needTitle(position)) {
     // zh_rCn and zh_rTW both get the Chinese title; default follows the device locale, where only
     // the language code zh gives Chinese; any other stored value gets the English title.
     if (language.equals("zh_rCn")) {
		vh.mTitle.setText(HistoryUtil.time_titleCn(temp.getT()));
	} else if (language.equals("zh_rTW")) {
		vh.mTitle.setText(HistoryUtil.time_titleCn(temp.getT()));
	} else if (language.equals("default")) {
		if (locale_language.equals("zh")) {
			vh.mTitle.setText(HistoryUtil.time_titleCn(temp.getT()));
		} else {
			vh.mTitle.setText(HistoryUtil.time_titleEn(mContext, temp.getT()));
		}
	} else {
		vh.mTitle.setText(HistoryUtil.time_titleEn(mContext, temp.getT()));
	}
     vh.mTitle.setVisibility(View.VISIBLE);
    } else {    
     // 此处一定不能省略, 否则会出现重复显示的情况(头两个条目都为A)
     vh.mTitle.setVisibility(View.GONE);
    }
    
    // 显示对应的数据
    
    if(temp.getT() != null && !temp.getT().equals("")){
		// Shows the characters at indices 8 and 9 of T, so T needs at least ten characters.
		vh.date_tv.setText(temp.getT().substring(8, 10));
	}
    
  if(temp.getName() != null && !temp.getName().equals("")){
		vh.description_tv.setText(temp.getName());
	}else{
		vh.description_tv.setText("");
	}

    
    return convertView;
   }
   
   @Override
   public void onScrollStateChanged(AbsListView view, int scrollState) {
    
   }
   
   @Override
   public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Other list types are ignored, so the pinned header only moves inside a HistoryListView.
    if (view instanceof HistoryListView) {
     ((HistoryListView) view).controlPinnedHeader(firstVisibleItem);
    }
   }
   
   @Override
   public int getPinnedHeaderState(int position) {
    
    // 没有数据时隐藏PinnedHeader
    if (getCount() == 0 || position < 0) {
     return 0;
    }
    
    // 表示的是下一个紧邻A的B或C, PinnedHeader被推上去
    if (isMove(position)){
     return 2;
    }
    
    // 其他正常的列表项, PinnedHeader可见
    return 1;
   }
   
   @Override
   public void configurePinnedHeader(View header, int position, int alpha) {
    // The header text follows the same language rules as the row titles in getView.
    TraningTaskBean temp = (TraningTaskBean) getItem(position);
    String title; 
    if (language.equals("zh_rCn")) {
		title = HistoryUtil.time_titleCn(temp.getT());
	} else if (language.equals("zh_rTW")) {
		title = HistoryUtil.time_titleCn(temp.getT());
	} else if (language.equals("default")) {
		if (locale_language.equals("zh")) {
			title = HistoryUtil.time_titleCn(temp.getT());
		} else {
			title = HistoryUtil.time_titleEn(mContext, temp.getT());
		}
	} else {
		title = HistoryUtil.time_titleEn(mContext, temp.getT());
	}

    // Evaluated as (non-empty and changed) or size changed: with the same title and size nothing
    // is written, while a size change forces a rewrite even for an empty or unchanged title.
    if (!TextUtils.isEmpty(title) && !title.equals(headerValueMark) || datasizeMrak != data.size()) {
     headerValueMark = title;
     datasizeMrak = data.size();
     ((TextView) header.findViewById(R.id.title_tv)).setText(title);
    }
    
    
   }
   private boolean needTitle(int position) {
	    // The first row always starts a group.
	    if(position == 0){
	     return true;
	    }
	    if(position < 0){
	     return false;
	    }
	    
	    TraningTaskBean curr = (TraningTaskBean) getItem(position);
	    TraningTaskBean pre = (TraningTaskBean) getItem(position - 1);
	    
	    if (curr == null || pre == null) {
	     return false;
	    }
	    
	    // Grouping uses time_title_plan while the displayed text comes from time_titleCn or
	    // time_titleEn, so two rows get separate titles only when their time_title_plan values
	    // differ.
	    String currHeader = HistoryUtil.time_title_plan(curr.getT());
	    
	    String preHeader = HistoryUtil.time_title_plan(pre.getT());
	    
	    // A null key on either side suppresses the title instead of starting a new group.
	    if (preHeader == null || currHeader == null) {
	     return false;
	    }
	    
	    return !currHeader.equals(preHeader);
	   }
	   
	   private boolean isMove(int position) {
	    TraningTaskBean curr = (TraningTaskBean) getItem(position);
	    // At the last position getItem returns null for position + 1, so the method returns false
	    // and the header stays in state 1.
	    TraningTaskBean next = (TraningTaskBean) getItem(position + 1);
	    
	    if (curr == null || next == null) {
	     return false;
	    }
	    
	    String currHeader = HistoryUtil.time_title_plan(curr.getT());
	    
	    String nextHeader = HistoryUtil.time_title_plan(next.getT());
	    
	    if (currHeader == null || nextHeader == null) {
	     return false;
	    }
	    
	    return !currHeader.equals(nextHeader);
	   }
	   
	   static class ViewHolder {
		    TextView mTitle;
		    TextView date_tv;
		    TextView description_tv;
		   }
	}
