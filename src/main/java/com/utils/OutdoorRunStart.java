/*
 * A RelativeLayout subclass that adds no layout behaviour, plus a static helper that vibrates the
 * device for 200 milliseconds.
 */
package com.utils;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class OutdoorRunStart extends RelativeLayout {

	public OutdoorRunStart(Context context) {
		super(context);
	}

	public OutdoorRunStart(Context context, AttributeSet attrs) {
		super(context, attrs,0);
	}

	public OutdoorRunStart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public static void virbate(Context context){
		
		Vibrator mVibrator01;
		mVibrator01 = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is in milliseconds. The app needs the VIBRATE permission or this throws
		// SecurityException.
		mVibrator01.vibrate(200);
		
	}
	

}
