/*
 * Shows a one-time guide overlay per screen. `initGuide` checks a per-screen flag in the "GUIDE"
 * preferences and inflates the ViewStub only while that flag is still true. It clears the flag at
 * once and hides the overlay when it is tapped. `isFirst` reports the flag read by the most recent
 * `initGuide` call.
 */
package com.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewStub;

import com.sunny.R;

public class GuideUtil {

	private static GuideUtil instance;
	private View guide_view_main = null;
	private static final int MODE_PRIVATE = 0x0000;

	private boolean isFirst = true;

	public static final int ACTIVITY_MAIN = 1;
	public static final int ACTIVITY_SPORT = 2;

	private GuideUtil() {

	}

	public static GuideUtil getInstance() {
		synchronized (GuideUtil.class) {
			if (instance == null) {
				instance = new GuideUtil();
			}
		}
		return instance;
	}

	public void initGuide(Activity activity,ViewStub stub,int type) {
		final SharedPreferences sp = activity.getSharedPreferences("GUIDE",
				MODE_PRIVATE);
		String activity_key=null;
		if(type==ACTIVITY_MAIN){
			activity_key="GUIDE_MAIN";
		}else if(type==ACTIVITY_SPORT){
			activity_key="GUIDE_SPORT";
		}
		// Each screen type has its own key, so the main and sport guides are tracked separately.
		isFirst = sp.getBoolean(activity_key, true);
		if (isFirst == true) {

			View stub_main = stub.inflate();
			if(type==ACTIVITY_MAIN){
				guide_view_main=stub_main.findViewById(R.id.guide_view_main);
			}else if(type==ACTIVITY_SPORT){
				guide_view_main=stub_main.findViewById(R.id.guide_view_sport);
			}

			SharedPreferences.Editor editor = sp.edit();
			// The flag is cleared as soon as the guide is inflated, not when it is dismissed. The
			// guide therefore will not reappear even if the screen closes while it is showing.
			editor.putBoolean(activity_key, false);
			editor.commit();

			guide_view_main.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					guide_view_main.setVisibility(View.GONE);
				}
			});
		}
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

}
