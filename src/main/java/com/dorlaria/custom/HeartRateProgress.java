/*
 * Draws horizontal guide lines that stack up from the bottom as heartRate rises, and redraws
 * whenever setHeartRateProgress stores a new value. The height is split into slices of h/15,
 * rounded down.
 */
package com.dorlaria.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class HeartRateProgress extends View{
	
	private int heartRate = 0;//当前心率值
	
	private int age = 25;//年龄
	
	
	private Paint paint1;
	private Paint paint2;//存放辅助线颜色值
	private Paint paint3;
	
	int color2 = Color.rgb(254, 214, 210);
	 
	public HeartRateProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint2 = new Paint();
		paint2.setColor(color2);
		paint2.setStrokeWidth(9f);
		
		
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		
	    int w = canvas.getWidth();
	    int h = canvas.getHeight();
		int padding = h/15 ;//每一个区域高
	   
	    // The three loops use separate thresholds: steps of 10 from 20, then of 20 after 90, then
	    // of 10 after 180. For example, heartRate 100 draws five lines in the first loop and one
	    // in the second, six in all, with i 0 on the bottom edge.
	    for(int i=0;i<5;i++){
	    	if(heartRate>=20+i*10){
	    		float l = h - padding*i;
	    	     canvas.drawLine(0, l , w, l, paint2);
	    	}
	    
	    }
	    for(int i=0;i<5;i++){
	    	if(heartRate>90+i*20){
	    	    float l = h - padding*(i+5);
	    		canvas.drawLine(0, l , w, l, paint2);
	    	}
	    }
	    for(int i=0;i<10;i++){
	    	if(heartRate>180+i*10){
	    	float l = h - padding*(i+10);
	   		canvas.drawLine(0, l , w, l, paint2);
	    	}
	    }
		
	}
	
	public void setHeartRateProgress(int position){
		this.heartRate = position;
		invalidate();
	}

}
