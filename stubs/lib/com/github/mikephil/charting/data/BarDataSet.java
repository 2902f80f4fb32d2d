// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the bars of one set, their colours (repeating by bar index), spacing and value labels.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarDataSet {

	private final List<BarEntry> yVals;
	private float barSpacePercent = 15f;
	private ValueFormatter valueFormatter;
	private int[] colors = { Color.rgb(140, 234, 255) };

	/** label: the set's legend text; the stand-in draws no legend. */
	public BarDataSet(List<BarEntry> yVals, String label) {
		this.yVals = yVals;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}

	/** Part of each bar's slot left empty, in percent. */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}
}
