package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal pace bar where a value of 600 fills the track (twin of RecordSportPaceProgress).
 */
public class SportPaceProgress extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mProgress;

	public SportPaceProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		float round = width / 45.0F;
		paint.setColor(0xffeeeeee);
		canvas.drawRoundRect(new RectF(0, 4, width * 11 / 12, width / 9), round, round, paint);
		// over the scale the bar is full and red
		paint.setColor(mProgress >= 1 ? 0xfffe5265 : 0xff5eafff);
		canvas.drawRoundRect(new RectF(0, 4, width * 11 / 12 * Math.min(mProgress, 1), width / 9), round, round, paint);
	}

	public void setProgress(int cur) {
		mProgress = (float) cur / 600;
		invalidate();
	}
}
