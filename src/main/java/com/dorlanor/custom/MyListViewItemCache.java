/*
 * Holds one list row view and finds its child widgets lazily. Each getter looks its widget up by
 * id on the first call and returns the kept reference afterward, which saves repeated findViewById
 * calls while the row is reused.
 */
package com.dorlanor.custom;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sunny.R;

public class MyListViewItemCache {
	private View myBaseView;
	private TextView competitonName;
	private MyImageView imageView;
	private ProgressBar loadBar;
	private Button addButton;
	private TextView distance;
	private TextView typeImg;
	private TextView map_who_type_img;
	private TextView map_sum_peple;
	private TextView map_add_ed;
	/**
	 * The view must be the inflated row that holds these ids; every getter searches only inside
	 * it.
	 */
	public MyListViewItemCache(View view) {
		myBaseView=view;
	}
	public TextView getCompetitonName() {
		// If the id is missing, the field stays null and the lookup repeats on every call. A
		// widget of another type with that id throws ClassCastException at the cast.
		if (competitonName==null) {
			competitonName=(TextView) myBaseView.findViewById(R.id.competiton_name);
		}
		return competitonName;
	}
	public Button getAddButton() {
		if(addButton==null){
			addButton=(Button) myBaseView.findViewById(R.id.map_btn_add);
		}
		return addButton;
	}
	public TextView getDistance() {
		if(distance==null){
			distance=(TextView) myBaseView.findViewById(R.id.map_sum_distance);
		}
		return distance;
	}
	public ProgressBar getLoadingBar() {
		if (loadBar == null) {
			loadBar = (ProgressBar) myBaseView.findViewById(R.id.loading_map);
		}
		return loadBar;
	}
	public MyImageView getImageView() {
		if(imageView==null){
			imageView=(MyImageView) myBaseView.findViewById(R.id.competiton_imageView);
		}
		return imageView;
	}
	public TextView getTypeImg() {
		if(typeImg==null){
			typeImg=(TextView) myBaseView.findViewById(R.id.map_type_img);
		}
		return typeImg;
	}
	
	public TextView getWhoTypeImg() {
		if(map_who_type_img==null){
			map_who_type_img=(TextView) myBaseView.findViewById(R.id.map_who_type_img);
		}
		return map_who_type_img;
	}
	public TextView getMap_sum_peple() {
		if(map_sum_peple==null){
			map_sum_peple=(TextView) myBaseView.findViewById(R.id.map_sum_peple);
		}
		return map_sum_peple;
	}
	public TextView getMap_add_ed() {
		if(map_add_ed==null){
			map_add_ed=(TextView) myBaseView.findViewById(R.id.map_add_ed);
		}
		return map_add_ed;
	}
	
	
	
}
