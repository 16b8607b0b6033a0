/*
 * Draws a network-loaded image cropped to a circle, with one grey ring whose default width is 2
 * dp.
 */
package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Volley NetworkImageView drawn as a circle with a grey border.
 */
public class CiccularNetworkImageView extends NetworkImageView {
	private int borderWidth;

	public CiccularNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderWidth = (int) (2 * getResources().getDisplayMetrics().density);
	}

	public void setBorderWith(int width) {
		borderWidth = width;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Passes 0 as the inside colour, so only the outer grey ring is drawn. super.onDraw is not
		// called.
		CircularImageView.drawRound(this, canvas, borderWidth, 0xffa0a0a0, 0);
	}
}
