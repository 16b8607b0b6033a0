/*
 * Draws a row of grey dots centred across the canvas and a blue dot that slides along them.
 * `onDraw` sizes the dots from the canvas width, and `setMove` turns a page position plus a
 * fractional offset into a pixel shift for the blue dot, then redraws.
 */
package com.dravitro.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TrainIndicator extends View {

	private int count = 3;
	private float cx = 180;
	private float cy = 20;
	private float radius = 3;
	private int offset;

	private Paint paint;
	private Paint paint2;

	public TrainIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(190, 149, 149, 149));
		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setColor(Color.argb(255, 94, 176, 253));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = canvas.getWidth();
		radius = width / 100f;
		// Dots sit 4*radius apart, so half the row's span is radius*2*(count-1). For example,
		// width 300 gives radius 3, cx 138 and dots at 138, 150 and 162.
		cx = width / 2f - radius * 2 * (count - 1);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(cx + radius * 2 * 2 * i, cy, radius, paint);
		}
		canvas.drawCircle(cx + offset, cy, radius, paint2);
	}

	public void setMove(int position, float offset) {
		if (position == count - 1) {
			// The fraction is ignored on the last position, so the blue dot cannot slide past the
			// final dot. The radius used is whatever the last `onDraw` set, or 3 before the first
			// draw.
			this.offset = (int) (4 * radius * position);
		} else {
			this.offset = (int) (4 * radius * (position + offset));
		}
		invalidate();
	}
}
