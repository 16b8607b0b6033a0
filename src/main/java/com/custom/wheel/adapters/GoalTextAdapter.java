/*
 * Supplies one TextView per string to a WheelView. Only the item at the index given as current
 * gets maxTextSize; the others get minTextSize. Every view built is also kept in a list for
 * callers to restyle later.
 */
package com.custom.wheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Text items for a WheelView. The current item starts at maxTextSize, the others at minTextSize;
 * callers restyle the TextViews from getTestViews() as the selection moves.
 */
public class GoalTextAdapter implements WheelViewAdapter {
	private Context context;
	private ArrayList<String> list;
	private int current, maxTextSize, minTextSize;
	private ArrayList<View> views = new ArrayList<View>();

	public GoalTextAdapter(Context context, ArrayList<String> list, int current, int maxTextSize, int minTextSize) {
		this.context = context;
		this.list = list;
		this.current = current;
		this.maxTextSize = maxTextSize;
		this.minTextSize = minTextSize;
	}

	@Override
	public int getItemsCount() {
		return list.size();
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// convertView is ignored and a new TextView is built on every call.
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(0xff333333);
		tv.setText(list.get(index));
		// The sizes go to setTextSize with its default unit of sp. The current index is fixed at
		// construction, so later selection changes do not affect it.
		tv.setTextSize(index == current ? maxTextSize : minTextSize);
		// Each call appends a view. After WheelView.setViewAdapter, which asks once per index, the
		// list holds one view per item in index order; another call adds duplicates.
		views.add(tv);
		return tv;
	}

	public CharSequence getItemText(int index) {
		return list.get(index);
	}

	public ArrayList<View> getTestViews() {
		return views;
	}
}
