package com.valtetro.goodstudent.middle.ui.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView for PullToRefreshLayout: it may be pulled down when its top is shown and up when its
 * bottom is shown. An empty list may be pulled either way.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return getChildCount() == 0
				|| (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean canPullUp() {
		return getChildCount() == 0
				|| (getLastVisiblePosition() == getCount() - 1
						&& getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight());
	}
}
