/*
 * Sets a ListView's height to the measured height of every row plus the dividers between them, so
 * the list shows all rows without scrolling inside an outer scrolling parent.
 */
package com.valtetro.goodstudent.middle.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ScrollView 中的 ListView 按全部子项设定高度
 */
public class ListViewUtility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Once the list has been laid out, rows are measured up to its real width so wrapping text
		// gets its true height; before that, width is left unconstrained.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convertView makes the adapter build a fresh row view for each
			// position, so measuring does not disturb any on-screen row.
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 100 px with a 2 px divider give 300 + 2 *
		// 2 = 304; Math.max keeps an empty adapter at 0 instead of minus one divider.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
