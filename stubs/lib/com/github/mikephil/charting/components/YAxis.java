// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the value axis; its range scales the bars. Unset ends follow the data (from 0).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private Float axisMinValue;
	private Float axisMaxValue;

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public float getAxisMinimum(float dataMin) {
		return axisMinValue != null ? axisMinValue : Math.min(0f, dataMin);
	}

	public float getAxisMaximum(float dataMax) {
		return axisMaxValue != null ? axisMaxValue : Math.max(0f, dataMax);
	}
}
