// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/** One line of a chart and how it is drawn. */
public class LineDataSet {
	public List<Entry> entries;
	public String label;
	public float lineWidth = 1f;
	public int color = Color.rgb(140, 234, 255);
	public int fillColor = color;
	public boolean drawCircles = true, drawValues = true, drawFilled;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = entries;
		this.label = label;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setDrawCircles(boolean draw) {
		drawCircles = draw;
	}

	public void setDrawValues(boolean draw) {
		drawValues = draw;
	}

	public void setDrawFilled(boolean draw) {
		drawFilled = draw;
	}
}
