// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.components;

/** A colour square and the label of each line, under the chart. */
public class Legend {
	public boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
