/*
 * Rows show a report's title, a label joining its grade and subject, and a check box read from the
 * base class's map.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.MyReportBean;

import java.util.List;

/**
 * 我的报告列表: title, grade and subject of each report; the check box is CheckListAdapter's.
 */
public class MyReportAdapter extends CheckListAdapter<MyReportBean> {

	public MyReportAdapter(Context context, List<MyReportBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_report, parent, false);
			holder = new ViewHolder();
			holder.cb_modules = (CheckBox) convertView.findViewById(R.id.cb_modules);
			holder.tv_grade_subject = (TextView) convertView.findViewById(R.id.tv_grade_subject);
			holder.tv_module = (TextView) convertView.findViewById(R.id.tv_module);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyReportBean bean = list.get(position);
		holder.tv_module.setText(bean.getTitle());
		// Joined with no separator; for example, grade "G7" and subject "Math" give "G7Math", and
		// a null part prints as "null".
		holder.tv_grade_subject.setText(bean.getGrade() + bean.getSubject());
		// Set on every bind so a recycled row follows the map rather than the previous row's
		// state.
		holder.cb_modules.setChecked(isChecked(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb_modules;
		private TextView tv_grade_subject, tv_module;
	}
}
