/*
 * Shows one HeartRateProgress row per Integer in the list, passing each value to
 * setHeartRateProgress. Rows are recycled through a ViewHolder stored as the view's tag, and
 * updateListView swaps the list and triggers a redraw.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlaria.custom.HeartRateProgress;
import com.sunny.R;

import java.util.List;

public class TaskDetailAdapter extends BaseAdapter {
	
	private List<Integer> itemlist;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public TaskDetailAdapter(Context mContext,
			List<Integer> itemlist) {
		this.mContext = mContext;
		this.itemlist = itemlist;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	public List<Integer> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<Integer> itemlist) {
		this.itemlist = itemlist;
	}

	public void updateListView(List<Integer> itemlist) {
		this.itemlist = itemlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return itemlist.size();
	}

	@Override
	public Object getItem(int position) {
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById run only for new rows; a recycled row reuses its cached
		// progress view.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_taskdetail_plan_item, null);
			holder = new ViewHolder();
			holder.mHeartRateProgress = (HeartRateProgress) convertView
					.findViewById(R.id.Progress_pp);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// intValue unboxes the element, so a null entry throws a NullPointerException here; any
		// other value reaches the view unchanged.
		holder.mHeartRateProgress.setHeartRateProgress(itemlist.get(position).intValue());
		return convertView;
	}

	static class ViewHolder {
		HeartRateProgress mHeartRateProgress;
	}

}
