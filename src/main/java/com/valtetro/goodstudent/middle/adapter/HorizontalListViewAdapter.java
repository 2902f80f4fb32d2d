/*
 * Adapter for a horizontal strip of subject codes. Each row's text is the subject name looked up
 * through Stage_Grade_Service. The row at selectItem gets the selected state, and the caller sets
 * selectItem and then calls notifyDataSetChanged to move the highlight.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.db.Stage_Grade_Service;

import java.util.List;

/**
 * Strip of subject codes, each shown by its subject name. The selected one, the first until
 * setSelectItem says otherwise, is marked selected so that its layout can highlight it.
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> subjects;
	/**
	 * Index into subjects of the highlighted row; a value outside the list range highlights
	 * nothing.
	 */
	private int selectItem = 0;

	public HorizontalListViewAdapter(Context context, List<String> subjects) {
		this.context = context;
		this.subjects = subjects;
	}

	/**
	 * Takes effect on the next notifyDataSetChanged.
	 */
	public void setSelectItem(int position) {
		selectItem = position;
	}

	@Override
	public int getCount() {
		return subjects.size();
	}

	@Override
	public Object getItem(int position) {
		return subjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_horizontal_listview, parent, false);
			holder = new ViewHolder();
			holder.tvKnowledge = (TextView) convertView.findViewById(R.id.tv_knowledge);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvKnowledge.setText(Stage_Grade_Service.getInstance().getSubjectName(subjects.get(position)));
		// Set on every bind, true or false, so a recycled row that was highlighted is cleared. For
		// example, after setSelectItem(2), row 0 gets false and row 2 gets true.
		holder.tvKnowledge.setSelected(position == selectItem);
		return convertView;
	}

	static class ViewHolder {
		private TextView tvKnowledge;
	}
}
