// Stand-in for MPAndroidChart 2.1.x (not served by any registry): an axis; the stand-in draws its line only (no grid, no limit lines).
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

	private boolean drawAxisLine = true;
	private int axisLineColor = Color.GRAY;
	private float axisLineWidth = 1f;

	public void setDrawAxisLine(boolean drawAxisLine) {
		this.drawAxisLine = drawAxisLine;
	}

	public boolean isDrawAxisLineEnabled() {
		return drawAxisLine;
	}

	public void setAxisLineColor(int color) {
		axisLineColor = color;
	}

	public int getAxisLineColor() {
		return axisLineColor;
	}

	/** Width in dp. */
	public void setAxisLineWidth(float width) {
		axisLineWidth = width;
	}

	public float getAxisLineWidth() {
		return axisLineWidth;
	}

	/** The stand-in draws no grid lines. */
	public void setDrawGridLines(boolean enabled) {
	}

	/** The stand-in draws no limit lines. */
	public void setDrawLimitLinesBehindData(boolean enabled) {
	}
}
