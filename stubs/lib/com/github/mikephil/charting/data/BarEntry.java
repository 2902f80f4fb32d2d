// Stand-in for MPAndroidChart 2.1.x (not served by any registry): one bar.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	/** data: the caller's tag for the entry; the drawing does not use it. */
	public BarEntry(float val, int xIndex, Object data) {
		super(val, xIndex);
	}
}
