/*
 * Rows show each collected question's stem, parsed as HTML, and its time, with the check box
 * driven by the base class's position map.
 */
package com.valtetro.goodstudent.middle.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valtetro.goodstudent.middle.R;
import com.valtetro.goodstudent.middle.bean.CollectionBean;

import java.util.List;

/**
 * 我的收藏列表: the stem (HTML) and time of each collected question; the check box is
 * CheckListAdapter's.
 */
public class MyCollectionAdapter extends CheckListAdapter<CollectionBean> {

	public MyCollectionAdapter(Context context, List<CollectionBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Uses the same row layout as the history list, and this adapter also binds that
			// layout's cb_item box.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_history_exercise, parent, false);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb_item);
			holder.tvStem = (TextView) convertView.findViewById(R.id.textView_item_stem);
			holder.tvTime = (TextView) convertView.findViewById(R.id.textView_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionBean bean = list.get(position);
		holder.tvStem.setText(Html.fromHtml(bean.getStem()));
		holder.tvTime.setText(bean.getCreateAt());
		// Bound on every call so a recycled row takes the check state of its new position, not the
		// one it showed before.
		holder.cb.setChecked(isChecked(position));
		return convertView;
	}

	public static class ViewHolder {
		public CheckBox cb;
		private TextView tvStem, tvTime;
	}
}
