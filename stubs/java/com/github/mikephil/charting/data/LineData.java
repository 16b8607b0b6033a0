// Stand-in for the outside chart library (MPAndroidChart 2.0 API): the members this app calls.
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the lines of a chart. */
public class LineData {
	public final List<String> xVals;
	public final List<LineDataSet> sets;

	public LineData(List<String> xVals, List<LineDataSet> sets) {
		this.xVals = xVals;
		this.sets = sets;
	}

	public int getDataSetCount() {
		return sets.size();
	}
}
