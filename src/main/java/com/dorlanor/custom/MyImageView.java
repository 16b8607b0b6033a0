/*
 * An ImageView that clips its drawing to a rounded rectangle the size of the view.
 */
package com.dorlanor.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Map thumbnail drawn with rounded corners.
 */
public class MyImageView extends ImageView {
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The radius is 6 dp converted to pixels; at a density of 2.0 that is 12 px.
		float r = 6 * getResources().getDisplayMetrics().density;
		rect.set(0, 0, getWidth(), getHeight());
		path.reset();
		path.addRoundRect(rect, r, r, Path.Direction.CW);
		// The clip is set before super.onDraw, so the image the parent draws is cut to the rounded
		// shape.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
