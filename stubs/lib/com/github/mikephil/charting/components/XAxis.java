// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the axis of the bars' x indexes; in a horizontal bar chart its line runs along the bars' base.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

	/**
	 * MPAndroidChart's XAxisPosition also has TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
	 */
	public enum XAxisPosition {
		BOTTOM
	}

	/** BOTTOM is the only position: the line is drawn at the bars' base. */
	public void setPosition(XAxisPosition position) {
	}
}
