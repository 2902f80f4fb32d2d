// Stand-in for MPAndroidChart 2.1.x (not served by any registry): a static view that draws one horizontal bar per
// entry (x index 0 at the bottom), scaled to the left axis' range, in the set's colours, labelled through the
// set's ValueFormatter. No touch, zoom, animation or legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class HorizontalBarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;
	private boolean drawGridBackground = true;
	private String description = "";
	private int maxVisibleValueCount = 100;

	public HorizontalBarChart(Context context) {
		super(context);
	}

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Value labels are drawn only while the chart has fewer entries than this. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/** The stand-in is a static picture: it takes no gestures. */
	public void setPinchZoom(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	/** The stand-in draws the bars at once, without animation. */
	public void animateY(int durationMillis) {
		invalidate();
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(10 * density);
		RectF content = viewPortHandler.getContentRect();
		content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		content.right -= drawValueAboveBar ? paint.measureText("100%") + 4 * density : 0;
		if (description != null && description.length() > 0) {
			paint.setColor(Color.DKGRAY);
			canvas.drawText(description, content.right - paint.measureText(description), content.bottom - 2 * density, paint);
			content.bottom -= paint.getTextSize() * 1.5f;
		}
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		drawAxisLine(canvas, xAxis, content.left, content.top, content.left, content.bottom, density);
		drawAxisLine(canvas, axisLeft, content.left, content.top, content.right, content.top, density);
		drawAxisLine(canvas, axisRight, content.left, content.bottom, content.right, content.bottom, density);
		// With no data this stub draws only the background and axis lines and returns.
		// MPAndroidChart instead writes its no-data text in the middle of the chart.
		if (data == null || data.getDataSets().isEmpty()) {
			return;
		}
		List<BarDataSet> sets = data.getDataSets();
		float dataMin = 0f;
		float dataMax = 0f;
		int entryCount = 0;
		for (BarDataSet set : sets) {
			for (BarEntry entry : set.getYVals()) {
				dataMin = Math.min(dataMin, entry.getVal());
				dataMax = Math.max(dataMax, entry.getVal());
				entryCount++;
			}
		}
		float min = axisLeft.getAxisMinimum(dataMin);
		float max = axisLeft.getAxisMaximum(dataMax);
		float range = max > min ? max - min : 1f;
		// The x labels only decide how many slots the height is split into. Their text is never
		// drawn here, and neither axis gets value labels, unlike MPAndroidChart, which writes them
		// beside the axes.
		float slot = content.height() / Math.max(data.getXValCount(), 1);
		float thickness = slot / sets.size();
		float base = content.left + content.width() * (Math.max(min, Math.min(max, 0f)) - min) / range;
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float space = thickness * set.getBarSpacePercent() / 100f;
			for (int i = 0; i < set.getYVals().size(); i++) {
				BarEntry entry = set.getYVals().get(i);
				float bottom = content.bottom - entry.getXIndex() * slot - s * thickness - space / 2f;
				float top = bottom - thickness + space;
				float end = content.left + content.width() * (Math.max(min, Math.min(max, entry.getVal())) - min) / range;
				float left = Math.min(base, end);
				float right = Math.max(base, end);
				if (drawBarShadow) {
					paint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(content.left, top, content.right, bottom, paint);
				}
				paint.setColor(set.getColor(i));
				canvas.drawRect(left, top, right, bottom, paint);
				if (entryCount < maxVisibleValueCount) {
					ValueFormatter formatter = set.getValueFormatter();
					String label = formatter != null
							? formatter.getFormattedValue(entry.getVal(), entry, s, viewPortHandler)
							: String.valueOf(entry.getVal());
					float x = drawValueAboveBar ? right + 4 * density : right - 4 * density - paint.measureText(label);
					paint.setColor(Color.DKGRAY);
					canvas.drawText(label, x, (top + bottom + paint.getTextSize() * 0.7f) / 2f, paint);
				}
			}
		}
	}

	private void drawAxisLine(Canvas canvas, AxisBase axis, float startX, float startY, float stopX, float stopY,
			float density) {
		if (axis.isEnabled() && axis.isDrawAxisLineEnabled()) {
			paint.setColor(axis.getAxisLineColor());
			paint.setStrokeWidth(axis.getAxisLineWidth() * density);
			canvas.drawLine(startX, startY, stopX, stopY, paint);
		}
	}
}
