/*
 * Lists split times: setListSpeedKM turns a list of cumulative times into the time spent on each
 * segment. getView shows each segment as its number counted from 1, its time as mm:ss, and a
 * SportPaceProgress set to the same value.
 */
package com.evralix;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.custom.SportPaceProgress;
import com.sunny.R;

import java.util.ArrayList;

public class SportPaceListViewAdapter extends BaseAdapter{

	private ArrayList<Integer> listTimeKM = new ArrayList<Integer>();
	private Context context;
	
	public SportPaceListViewAdapter(Context context){
		this.context = context;
	}
	@Override
	public int getCount() {
		return listTimeKM.size();
	}

	@Override
	public Object getItem(int id) {
		return listTimeKM.get(id);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = LayoutInflater.from(context).inflate(R.layout.pace_liseview_item, null);//把xml文件转换成view对象
		TextView pace_position = (TextView) layout.findViewById(R.id.pace_position);
		pace_position.setText(""+(position+1));
		TextView pace_value =(TextView) layout.findViewById(R.id.pace_value);
		// The stored value is multiplied by 1000 because NewformatTime works in milliseconds; the
		// progress bar receives the raw value.
		pace_value.setText(NewformatTime(listTimeKM.get(position).intValue()*1000));
		SportPaceProgress sportPaceProgress = (SportPaceProgress)layout.findViewById(R.id.sportPaceProgress1);
		sportPaceProgress.setProgress(listTimeKM.get(position).intValue());
		return layout;
	}

	/**
	 * The input holds running totals, and each entry after the first becomes its difference from
	 * the one before, e.g. 300, 620, 930 becomes 300, 320, 310. get(0) is called unconditionally,
	 * so the list must not be empty.
	 */
	public void setListSpeedKM(ArrayList<Integer> list){
		listTimeKM.clear();
		listTimeKM.add(list.get(0).intValue());
		if(list.size()>1){
			for(int i =1;i<list.size();i++){
				listTimeKM.add(list.get(i).intValue()-list.get(i-1).intValue());
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Minutes are zero-padded to two digits. The millisecond remainder within the minute is
	 * left-padded to five digits and its first two digits are kept as seconds, e.g. 65000 leaves
	 * 5000, padded to 05000, giving 01:05.
	 */
	public String NewformatTime(long time) {
		String min = (time / DateUtils.MINUTE_IN_MILLIS) + "";
		String second = (time % DateUtils.MINUTE_IN_MILLIS) + "";
		if (min.length() < 2) {
			min = "0"+ (time / DateUtils.MINUTE_IN_MILLIS);
		} else {
			min = "" + (time / DateUtils.MINUTE_IN_MILLIS);
		}
		if (second.length() == 4) {
			second = "0"+ (time % DateUtils.MINUTE_IN_MILLIS);
		} else if (second.length() == 3) {
			second = "00"+ (time % DateUtils.MINUTE_IN_MILLIS);
		} else if (second.length() == 2) {
			second = "000"+ (time % DateUtils.MINUTE_IN_MILLIS);
		} else if (second.length() == 1) {
			second = "0000"+ (time % DateUtils.MINUTE_IN_MILLIS);
		}
		second = second.trim().substring(0, 2);
		return min + ":" + second;
	}
}
