/*
 * Centres a radio button's drawable and text as one block by shifting the canvas before the normal
 * draw.
 */
package com.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RadioButton;

/**
 * RadioButton whose button/left drawable and text are drawn together in the middle.
 */
public class DrawableCenterRadioButton extends RadioButton {

	public DrawableCenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The left compound padding takes in the button drawable and its padding, so body is the
		// full width of drawable plus text.
		float body = getCompoundPaddingLeft() + getPaint().measureText(getText().toString());
		float dx = (getWidth() - body) / 2;
		// When the content is wider than the view, no shift is made and it stays left-aligned.
		if (dx > 0) {
			canvas.translate(dx, 0);
		}
		super.onDraw(canvas);
	}
}
