package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.MyReportBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的报告列表: title, grade and subject of each report, with a check box for delete mode. The
 * check states are kept by position in getIsSelected(); MyReportActivity shows or hides the boxes
 * of the rows on screen, and a recycled row keeps what it had.
 */
public class MyReportAdapter extends BaseAdapter {

	private Context context;
	private List<MyReportBean> list;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MyReportAdapter(Context context, List<MyReportBean> list) {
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

	public Map<Integer, Boolean> getIsSelected() {
		return isSelected;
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
		holder.tv_grade_subject.setText(bean.getGrade() + bean.getSubject());
		holder.cb_modules.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb_modules;
		private TextView tv_grade_subject, tv_module;
	}
}
