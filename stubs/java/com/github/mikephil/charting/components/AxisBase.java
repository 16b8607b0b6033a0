// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What the x and y axes share: labels, axis line, grid lines and their colours. */
public class AxisBase {
	public boolean enabled = true, drawLabels = true, drawAxisLine = true, drawGridLines = true;
	public int textColor = Color.DKGRAY, gridColor = Color.LTGRAY;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDrawLabels(boolean draw) {
		drawLabels = draw;
	}

	public void setDrawAxisLine(boolean draw) {
		drawAxisLine = draw;
	}

	public void setDrawGridLines(boolean draw) {
		drawGridLines = draw;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}
}
