// Stand-in for MPAndroidChart 2.1.x (not served by any registry): the area of the chart view that the bars are drawn in.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

	private final RectF contentRect = new RectF();

	public RectF getContentRect() {
		return contentRect;
	}
}
