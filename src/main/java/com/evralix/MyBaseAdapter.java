/*
 * Makes one TextView per label and reuses recycled views. Count and item both come straight from
 * the label list, and the position serves as the id.
 */
package com.evralix;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Axis labels of a chart, one small centred TextView per GridView cell in the given colour.
 */
public class MyBaseAdapter extends BaseAdapter {
	private Context context;
	private int textColor;
	private List<String> labels;

	public MyBaseAdapter(Context context, int textColor, List<String> labels) {
		this.context = context;
		this.textColor = textColor;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the grid hands back only views made here.
		TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
		tv.setGravity(Gravity.CENTER);
		// The single-argument setTextSize uses sp, so labels scale with the user's font setting.
		tv.setTextSize(10);
		tv.setTextColor(textColor);
		tv.setText(labels.get(position));
		return tv;
	}
}
