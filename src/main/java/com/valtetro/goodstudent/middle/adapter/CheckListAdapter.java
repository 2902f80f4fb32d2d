/*
 * Base for list adapters whose rows carry a check box. It holds the context and item list for
 * subclasses, answers count, item and id from that list, and keeps a position-to-checked map that
 * subclasses read through isChecked when they bind a row.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list whose rows have a check box for delete mode. The check states are kept by position in
 * getIsSelected(); the screen shows or hides the boxes of the rows on screen, and a recycled row
 * keeps what it had.
 */
public abstract class CheckListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> list;
	/**
	 * Keyed by list position rather than by item, so the keys go stale when items are inserted or
	 * removed until initDate or initDate_selectAll runs again.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public CheckListAdapter(Context context, List<T> list) {
		this.context = context;
		this.list = list;
		initDate();
	}

	/**
	 * Unchecks every position.
	 */
	public void initDate() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Checks every position.
	 */
	public void initDate_selectAll() {
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, true);
		}
	}

	/**
	 * Returns the live map rather than a copy, so a caller's put changes what getView draws after
	 * the next notifyDataSetChanged.
	 */
	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	/**
	 * A position with no entry, such as one added after the last initDate call, reads as
	 * unchecked, because Boolean.TRUE.equals(null) is false.
	 */
	protected boolean isChecked(int position) {
		return Boolean.TRUE.equals(isSelected.get(position));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
