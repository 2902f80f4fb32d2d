package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.InfoListBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表: a row shows the message bean's toString(), with a check box for delete mode. The check
 * states are kept by position in getIsSelected(); InfoActivity shows or hides the boxes of the rows
 * on screen, and a recycled row keeps what it had.
 */
public class InfoListViewAdapter extends BaseAdapter {

	private Context context;
	private List<InfoListBean> list;
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public InfoListViewAdapter(Context context, List<InfoListBean> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_info_listview, parent, false);
			holder = new ViewHolder();
			holder.cb_item_info = (CheckBox) convertView.findViewById(R.id.cb_item_info);
			holder.textView_info_content = (TextView) convertView.findViewById(R.id.textView_info_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView_info_content.setText(list.get(position).toString());
		holder.cb_item_info.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb_item_info;
		private TextView textView_info_content;
	}
}
