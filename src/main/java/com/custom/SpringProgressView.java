package com.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress view type held by IsSetImperialUnitDialog.mProgress; nothing sets or draws it.
 */
public class SpringProgressView extends View {

	public SpringProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
