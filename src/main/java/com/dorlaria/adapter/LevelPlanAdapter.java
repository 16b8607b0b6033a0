/*
 * Binds LevelPlanBean items to rows with two text fields, the bean's name and its summary. It
 * inflates activity_level_plan_item only when the ListView has no row to recycle, and otherwise
 * reuses the ViewHolder kept in the row's tag. The list reference is held directly, so after
 * replacing it updateListView must be called for the ListView to redraw; setItemlist alone swaps
 * the reference without a refresh.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlaria.bean.LevelPlanBean;
import com.sunny.R;

import java.util.List;

public class LevelPlanAdapter extends BaseAdapter {
	
	private List<LevelPlanBean> itemlist;
	private Context mContext;
	private LayoutInflater mLayoutInflater;

	public LevelPlanAdapter(Context mContext,
			List<LevelPlanBean> itemlist) {
		this.mContext = mContext;
		this.itemlist = itemlist;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
	}

	public List<LevelPlanBean> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<LevelPlanBean> itemlist) {
		this.itemlist = itemlist;
	}

	public void updateListView(List<LevelPlanBean> itemlist) {
		this.itemlist = itemlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Expects a non-null list; getItem and getView index it directly, so a position must be
		// below this count.
		return itemlist.size();
	}

	@Override
	public Object getItem(int position) {
		return itemlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_level_plan_item, null);
			holder = new ViewHolder();
			holder.plan_level_name = (TextView) convertView
					.findViewById(R.id.plan_level_name);
			holder.plan_level_junior_time = (TextView) convertView
					.findViewById(R.id.plan_level_junior_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null or empty name or summary clears its TextView.
		if(itemlist.get(position).getName() != null
    			&& !itemlist.get(position).getName().equals("")){
			holder.plan_level_name.setText(itemlist.get(position).getName());
		} else {
			holder.plan_level_name.setText("");
		}
		if(itemlist.get(position).getSummary() != null
    			&& !itemlist.get(position).getSummary().equals("")){
			holder.plan_level_junior_time.setText(itemlist.get(position).getSummary());
		} else {
			holder.plan_level_junior_time.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView plan_level_name;
		TextView plan_level_junior_time;
	}

}
