/*
 * Binds each item's text and the base class's check state into a row of the info list layout.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.InfoListBean;

import java.util.List;

/**
 * 消息列表: a row shows the message bean's toString(); the check box is CheckListAdapter's.
 */
public class InfoListViewAdapter extends CheckListAdapter<InfoListBean> {

	public InfoListViewAdapter(Context context, List<InfoListBean> list) {
		super(context, list);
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
		// The check state comes from the position map, not from the view. After select-all or a
		// reset, the caller only needs notifyDataSetChanged for the rows to follow.
		holder.cb_item_info.setChecked(isChecked(position));
		return convertView;
	}

	public static class ViewHolder {
		/**
		 * Public, unlike the text field, so code holding a row's tag can read or toggle the box.
		 */
		public CheckBox cb_item_info;
		private TextView textView_info_content;
	}
}
