/*
 * Lists ErrorFrequencyBean entries, each row showing the key as a label and the value as a count.
 * The list is read live from the reference given to the constructor.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.ErrorFrequencyBean;

import java.util.ArrayList;

/**
 * Error frequency of a test report: one row per knowledge point with the number of times it was
 * answered wrong.
 */
public class TestReportAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ErrorFrequencyBean> list;

	public TestReportAdapter(Context context, ArrayList<ErrorFrequencyBean> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_konwledge_points, parent, false);
			holder = new ViewHolder();
			holder.tv_kg_point = (TextView) convertView.findViewById(R.id.tv_kg_point);
			holder.tv_knowledge_paints = (TextView) convertView.findViewById(R.id.tv_knowledge_paints);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The bean is read from the list again on each bind, so an edited entry shows after a
		// refresh.
		holder.tv_kg_point.setText(list.get(position).getKey());
		// Converted to a String so setText shows the number itself; TextView.setText with an int
		// would look up a string resource instead.
		holder.tv_knowledge_paints.setText(String.valueOf(list.get(position).getValue()));
		return convertView;
	}

	static class ViewHolder {
		private TextView tv_kg_point;
		private TextView tv_knowledge_paints;
	}
}
