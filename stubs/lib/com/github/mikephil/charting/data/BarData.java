// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the chart's x labels (one slot each) and its bar sets.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}
}
