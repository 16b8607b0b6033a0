// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

public class YAxis extends AxisBase {
	public boolean startAtZero = true;
	public ValueFormatter formatter;

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.formatter = formatter;
	}
}
