/*
 * Binds a list of ChoosePlanBean items to rows that show a plan image and a plan name, reusing
 * inflated rows through a ViewHolder kept in each row's tag. Images are requested by URL from
 * CompetitionAsyncImageLoader, and each image view is tagged with the URL it waits for, so a
 * callback that arrives after the row was recycled for another item is ignored. Callers replace
 * the data with updateListView, which also refreshes the list, or with setItemlist, which does
 * not.
 */
package com.dorlaria.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlanor.custom.CompetitionAsyncImageLoader;
import com.dorlaria.bean.ChoosePlanBean;
import com.sunny.R;
import com.utils.NewUtitity;
import com.utils.Utils;

import java.util.List;

public class ChoosePlanAdapter extends BaseAdapter {
	
	private List<ChoosePlanBean> itemlist;
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * One loader per adapter, used by every row's image request.
	 */
	private CompetitionAsyncImageLoader competitionAsyncImageLoader;

	public ChoosePlanAdapter(Context mContext,
			List<ChoosePlanBean> itemlist) {
		this.mContext = mContext;
		this.itemlist = itemlist;
		this.mLayoutInflater = LayoutInflater.from(this.mContext);
		this.competitionAsyncImageLoader = new CompetitionAsyncImageLoader(this.mContext);
	}

	public List<ChoosePlanBean> getItemlist() {
		return itemlist;
	}

	public void setItemlist(List<ChoosePlanBean> itemlist) {
		this.itemlist = itemlist;
	}

	public void updateListView(List<ChoosePlanBean> itemlist) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.activity_choose_plan_item, null);
			holder = new ViewHolder();
			holder.plan_image_iv = (ImageView) convertView
					.findViewById(R.id.plan_image_iv);
			
			holder.plan_name_tv = (TextView) convertView
					.findViewById(R.id.plan_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//图片
		if(itemlist.get(position).getImage() != null && !itemlist.get(position).getImage().equals("")){
			// The URL is the prefix in NewUtitity.plan_image_url followed by the bean's image
			// value.
			final String plan_image_url = NewUtitity.plan_image_url+itemlist.get(position).getImage();
			// Tagging the view with the URL lets the callback below check that the view still
			// belongs to this item before drawing into it.
			holder.plan_image_iv.setTag(plan_image_url);
			final ViewHolder imageHolder = holder;
			// A non-null return is shown at once; a null return leaves the icon1 placeholder until
			// imageLoaded fires with the fetched bitmap.
			Bitmap bitmap = competitionAsyncImageLoader.loadBitmap(
					plan_image_url, new CompetitionAsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							if (plan_image_url.equals(imageHolder.plan_image_iv.getTag())) {
								imageHolder.plan_image_iv.setImageBitmap(imageBitmap);
							}
						}
					});
			if (bitmap != null) {
				holder.plan_image_iv.setImageBitmap(bitmap);
			} else {
				holder.plan_image_iv.setImageBitmap(Utils.readBitMap(mContext,R.drawable.icon1));
			}
		}else {
			// Clearing the tag makes any pending callback for the row's previous URL fail its
			// equals check, so it cannot replace the placeholder.
			holder.plan_image_iv.setTag(null);
			holder.plan_image_iv.setImageBitmap(Utils.readBitMap(mContext,R.drawable.icon1));
		}
		if(itemlist.get(position).getName() != null
    			&& !itemlist.get(position).getName().equals("")){
			holder.plan_name_tv.setText(itemlist.get(position).getName());
		} else {
			// A recycled row would otherwise keep the previous item's name.
			holder.plan_name_tv.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView plan_image_iv;
		TextView plan_name_tv;
	}

}
