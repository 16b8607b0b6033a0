/*
 * Draws a grey rounded track across the whole view, then a blue rounded bar over it whose width
 * follows the progress.
 */
package com.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress bar, 0 to 100.
 */
public class RunningProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int mProgress;

	public RunningProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(0xffdddddd);
		canvas.drawRoundRect(rect, r, r, paint);
		// Values above 100 draw a full bar; 40 on a 300-pixel-wide view fills 120 pixels.
		rect.right = getWidth() * Math.min(mProgress, 100) / 100f;
		paint.setColor(0xff1e90ff);
		canvas.drawRoundRect(rect, r, r, paint);
	}
}
