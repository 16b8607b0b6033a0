/*
 * Draws a pill-shaped track with a fill whose length is progress times the width.
 */
package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar showing how much of the run's target is done (1 = reached).
 */
public class SportTargetProgress extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float mProgress;

	public SportTargetProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Half the height as the corner radius gives rounded ends.
		float h = getHeight(), r = h / 2;
		rect.set(0, 0, getWidth(), h);
		paint.setColor(0xffdddddd);
		canvas.drawRoundRect(rect, r, r, paint);
		// The progress is clamped to 0..1. For example, width 300 and 0.4 give a fill 120 wide;
		// negative values give none.
		rect.right = getWidth() * Math.max(0, Math.min(1, mProgress));
		// The fill turns green from 1 upward, while its length stays at the full width.
		paint.setColor(mProgress >= 1 ? 0xff83ce6b : 0xff5eafff);
		canvas.drawRoundRect(rect, r, r, paint);
	}
}
